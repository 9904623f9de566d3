package com.app.pocketbnb.helper;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.pocketbnb.R;

/**
 * Turns a Volley error into a message string for the user.
 */
public class VolleyErrorHelper {

    /**
     * Returns user friendly error message according to the error
     * received from server
     * */
    public static String getMessage(Object error, Context context) {
        // If there is a timeout error
        if (error instanceof TimeoutError) {
            // A timeout is checked first and always gets errorRequestTimeout.
            return context.getResources().getString(R.string.errorRequestTimeout);
        }
        // If there is a server problem return respective error message
        else if (isServerProblem(error)) {
            return handleServerError(error, context);
        }
        // If there is an authentication problem return respective error message
        else if (isAuthProblem(error)) {
            return context.getResources().getString(R.string.errorAuthenticationFailure);
        }
        // If there is a network problem return respective error message
        else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.errorNoNetworkConnection);
        }
        // Anything unmatched, including null or a non-Volley object, gets errorDefault.
        return context.getResources().getString(R.string.errorDefault);
    }

    /**
     * Determines is it a network error
     * */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to authentication
     * */
    private static boolean isAuthProblem(Object error) {
        return (error instanceof AuthFailureError);
    }

    /**
     * Determines if there is a problem with the server
     * */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError);
    }

    /**
     * Handles server errors based on the response received
     * */
    private static String handleServerError(Object err, Context context) {
        // This method is only reached after the isServerProblem check, so err is a VolleyError.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        if (response != null) {
            // For 404, 422 and 401 the response body itself becomes the message. Any other status
            // gives errorServerNotReachable.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    // The body bytes are decoded with the platform default charset. If there is no
                    // body, the original error's message is returned, which may be null.
                    error = (error.networkResponse != null && error.networkResponse.data != null) ? new VolleyError(new String(error.networkResponse.data)) : error;
                    return error.getMessage();

                default:
                    return context.getResources().getString(R.string.errorServerNotReachable);
            }
        }
        // A server error with no network response falls back to errorDefault.
        return context.getResources().getString(R.string.errorDefault);
    }
}
