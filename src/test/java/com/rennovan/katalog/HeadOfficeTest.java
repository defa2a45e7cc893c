/*
 * Opens the head office page from the menu and checks its sliding panel, the map it shows, and the
 * link that opens a browser. The helper openOffice reaches the page's GoogleMap through its nested
 * MapFragment. The helper drag feeds a synthetic vertical touch gesture to the sliding layout.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

public class HeadOfficeTest extends KatalogHarness {

    static GoogleMap openOffice(MainActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_head_office);
        waitFor(() -> current(activity) instanceof Page_Head_office);
        // The MapFragment is a child of the page fragment, so it must be looked up in the page's
        // child fragment manager, not the activity's.
        return ((MapFragment) current(activity).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Sends down, a midpoint move, a final move and up, all with the same timestamp and x = 10, so
     * the layout sees one vertical drag from fromY to toY.
     */
    static void drag(ViewGroup sliding, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, toY, 0));
        sliding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void paneOpensOverMapCentredOnOfficeAndFacebookOpensBrowser() throws Exception {
        MainActivity activity = startApp();
        GoogleMap map = openOffice(activity);

        ViewGroup sliding = activity.findViewById(R.id.sliding_up_layout);
        View pane = sliding.getChildAt(1);
        waitFor(() -> pane.getHeight() > 0);
        // The open panel sits flush with the bottom, so its top equals the layout height minus its
        // own height.
        int open = sliding.getHeight() - pane.getHeight();
        assertEquals(open, pane.getTop());
        // When collapsed, only 48 dp of the panel stays visible; adding 0.5 before the int cast
        // rounds to whole pixels, so a density of 2.0 gives 96.5 and then 96.
        int closed = sliding.getHeight() - (int) (48 * activity.getResources().getDisplayMetrics().density + 0.5f);
        // Dragging from just inside the panel to the bottom collapses it, and dragging back to the
        // top opens it again.
        drag(sliding, open + 5, sliding.getHeight());
        waitFor(() -> pane.getTop() == closed);
        drag(sliding, closed + 5, 0);
        waitFor(() -> pane.getTop() == open);

        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(-6.3209022, map.getCameraPosition().target.latitude, 0);
        assertEquals(106.8717707, map.getCameraPosition().target.longitude, 0);
        assertEquals(14f, map.getCameraPosition().zoom, 0);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Kantor Pusat", marker.getTitle());
        assertEquals(-6.3209022, marker.getPosition().latitude, 0);

        activity.findViewById(R.id.txtFb).performClick();
        // The click must start a view intent for the page's web address rather than open anything
        // inside the app.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.facebook.com/example.page", browser.getDataString());

        // Leaving for the news page and coming back must not add a second marker to the map.
        shadowOf(activity).clickMenuItem(R.id.menu_news);
        waitFor(() -> current(activity) instanceof Page_News);
        assertEquals(1, openOffice(activity).getMarkers().size());
    }
}
