/*
 * Loads a list of video tutorials from a fixed server URL into a RecyclerView and opens a tapped
 * video's link with an ACTION_VIEW intent. fetchVideoTutorial clears videoTutorialItems and
 * requests the JSON; parseJsonVideoTutorial appends one VideoTutorial per entry of "results" and
 * refreshes the adapter. The same list is given to the adapter and read back by position when a
 * row is clicked. Loading starts from onConnectionRestablished and runs only while connected; a
 * network error shows the shared server-error dialog.
 */
package com.app.pocketbnb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.pocketbnb.adapter.VideoTutorialItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.data_model.VideoTutorial;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of video tutorials and opens each one in an external viewer.
 */

public class VideoTutorialActivity extends AbsBaseActivity {

    /**
     * Used as the log tag and as the tag the request is queued under.
     */
    private static final String TAG = VideoTutorialActivity.class.getSimpleName();

    private Context mContext = this;

    private ProgressBar pbLoading;
    private RecyclerView mRecyckeView;
    private RecyclerView.LayoutManager mLayoutManager;

    private Toolbar toolbar;
    private User user;

    private VideoTutorialItemAdapter videoTutorialItemAdapter;
    /**
     * Shared with the adapter; click positions index into it.
     */
    private List<VideoTutorial> videoTutorialItems;

    /**
     * Reloads the list through fetchVideoTutorial when the base activity calls this hook.
     */
    @Override
    public void onConnectionRestablished() {
        fetchVideoTutorial();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come first, because the findViewById calls below need the inflated layout.
        setContentView(R.layout.activity_video_tutorial);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The layout's floating button is hidden on this screen.
        fab.setVisibility(View.INVISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /*Instance user*/
        user = AppController.getInstance().getPrefManager().getUser();

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        mRecyckeView = (RecyclerView) findViewById(R.id.recycleview);
        // Created before the adapter, which is given this list to display.
        videoTutorialItems = new ArrayList<>();

        videoTutorialItemAdapter = new VideoTutorialItemAdapter(this, videoTutorialItems);
        mRecyckeView.setAdapter(videoTutorialItemAdapter);

        mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyckeView.setLayoutManager(mLayoutManager);

        videoTutorialItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {
                // The item is looked up by adapter position before checking which view inside the
                // row was tapped.
                final VideoTutorial videoTutorial = videoTutorialItems.get(position);

                switch (id) {

                    // -1 is the only view id handled; taps reporting any other id are ignored.
                    case -1://PlayVideoClicked
                        // Any exception is caught and logged, for example when no installed app
                        // can open the link, so a bad link never crashes the screen.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(videoTutorial.getLink()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        // Called last, after views, adapter and listener are in place, so anything reached from
        // the base onCreate finds them ready.
        super.onCreate(savedInstanceState);

    }

    //region//FETCHING
    private void fetchVideoTutorial() {

        // Does nothing when offline. Otherwise it empties the list first, because the parser only
        // appends.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            videoTutorialItems.clear();
            videoTutorialItemAdapter.notifyDataSetChanged();

            pbLoading.setVisibility(View.VISIBLE);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, AppConstant.URL_GET_VIDEO_TUTORIAL, null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject jResponse) {
                                    VolleyLog.d(TAG, "Response: " + jResponse.toString());

                                    pbLoading.setVisibility(View.INVISIBLE);
                                    parseJsonVideoTutorial(jResponse);
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                            pbLoading.setVisibility(View.INVISIBLE);

                            // Unlike a parse failure, which shows a toast, a network failure shows
                            // the shared server-error dialog.
                            Utils.showDialogErrorServer(mContext);
                        }
                    });

            //Adding request to request queue
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500 * 5,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // 2500 ms initial timeout (500 * 5) with Volley's default retry count and backoff
            // multiplier.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        }
    }

    /**
     * Expects a "results" array whose entries each carry string "ID", "post_title" and "link". An
     * empty array leaves the list empty. A missing key shows a toast, and any entries parsed
     * before it remain in the list.
     */
    private void parseJsonVideoTutorial(JSONObject jsonObject) {

        try {

            JSONArray jsonArrayResult = jsonObject.getJSONArray("results");

            if (jsonArrayResult.length() > 0) {

                // Parsing json
                for (int i = 0; i < jsonArrayResult.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArrayResult.get(i);

                    VideoTutorial videoTutorial = new VideoTutorial();
                    videoTutorial.setId(obj.getString("ID"));
                    videoTutorial.setTitle(obj.getString("post_title"));
                    videoTutorial.setLink(obj.getString("link"));

                    videoTutorialItems.add(videoTutorial);
                }

                videoTutorialItemAdapter.notifyDataSetChanged();

            }

        } catch (JSONException e) {
            e.printStackTrace();

            Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back; returning true marks the event as handled.
        onBackPressed();

        return true;
    }

}
