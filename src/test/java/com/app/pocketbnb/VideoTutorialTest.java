/*
 * Opens the video tutorial list from position 5 of the home screen's other menu. It checks that
 * the rows show the titles from the GetVideo action in the same order, and that tapping a row
 * starts a view Intent for that video's link.
 */
package com.app.pocketbnb;

import static com.app.pocketbnb.ServicesTest.fromOtherMenu;
import static com.app.pocketbnb.ServicesTest.row;
import static com.app.pocketbnb.ServicesTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoTutorialTest extends AppTestCase {

    @Test
    public void listAndOpenVideo() throws Exception {
        loggedInOwner();
        Intent open = fromOtherMenu(5);
        assertEquals(VideoTutorialActivity.class.getName(), open.getComponent().getClassName());
        final VideoTutorialActivity screen = Robolectric.buildActivity(VideoTutorialActivity.class, open).setup().get();
        final RecyclerView rv = screen.findViewById(R.id.recycleview);
        final JSONArray videos = post("GetVideo").getJSONArray("results");
        // The list fills after it is built, so the test waits until it has one row per video
        // returned by GetVideo.
        waitUntil(() -> rv.getAdapter().getItemCount() == videos.length());
        for (int i = 0; i < videos.length(); i++)
            assertEquals(videos.getJSONObject(i).getString("post_title"), rowText(rv, i, R.id.title));

        // Row 1 needs at least two videos from GetVideo; with fewer, row gives null and the click
        // throws.
        row(rv, 1).itemView.performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(videos.getJSONObject(1).getString("link"), video.getDataString());
    }
}
