/*
 * Stateless static helpers shared by the screens. They cover date handling (rewriting between
 * patterns, adding days, spotting weekends) and e-mail checking. The rest are small UI and lookup
 * tasks: hiding the keyboard, reading the app's label, finding a map key by its value, sizing a
 * ListView to its rows and showing a generic server-error dialog. Each date method builds its own
 * formatter or Calendar on every call, so no instance is shared between callers.
 */
package com.app.pocketbnb.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.pocketbnb.R;
import com.app.pocketbnb.application.AppConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class Utils {

    /**
     * Rewrites a date from one pattern to another, e.g. "2024-03-05" from yyyy-MM-dd to
     * dd/MM/yyyy gives "05/03/2024". A date that is empty or does not strictly match the source
     * pattern is returned as it was.
     */
    public static String parseDateFromToCustomFormat(String date, String fromFormat, String toFormat) {
        if (TextUtils.isEmpty(date))
            return date;
        SimpleDateFormat input = new SimpleDateFormat(fromFormat);
        // Strict parsing makes an impossible date such as "2024-02-30" fail and be returned
        // unchanged, instead of rolling over to "2024-03-01".
        input.setLenient(false);
        try {
            // Both formatters use the default time zone, so a parsed midnight prints as the same
            // calendar day.
            return new SimpleDateFormat(toFormat).format(input.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * A server date (yyyy-MM-dd) as dd/MM/yy, for the calendar's title.
     */
    public static String parseDateTo_ddMMyy(String date) {
        return parseDateFromToCustomFormat(date, AppConstant.EN_DATE_FORMAT_SERVER_REQUEST, "dd/MM/yy");
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries into the next month and year, e.g. 31 Dec plus 1 gives 1 Jan; a
        // negative value moves the date back.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /**
     * True on Saturday and Sunday.
     */
    public static boolean isWk(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Gives the call below a view to take a window token from even when nothing has focus.
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The application's label, or AppConstant.NULL when the package cannot be read.
     */
    public static String getAppLable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return AppConstant.NULL;
        }
    }

    /**
     * The first key mapped to the given value, or null when none is.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            // A null value never matches, so null is returned even when some key maps to null.
            // When several keys share the value, the map's iteration order decides which one is
            // returned.
            if (value != null && value.equals(entry.getValue()))
                return entry.getKey();
        }
        return null;
    }

    /**
     * Gives a ListView inside a ScrollView the full height of its rows, so that all of them show.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int width = listView.getWidth();
        // Before layout the width is 0, so rows are measured without a width limit; once laid out,
        // AT_MOST makes wrapping text count its real number of lines.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each item, used only for
            // measuring.
            View item = listAdapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n−1 dividers: 3 rows of 50px with 2px dividers give 150 + 4 = 154. The max
        // keeps an empty list at height 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void showDialogErrorServer(Context context) {
        // The null listener on OK only dismisses the dialog; the dialog needs a context able to
        // show windows, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.attention))
                .setMessage(context.getResources().getString(R.string.errorServerGeneric))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
