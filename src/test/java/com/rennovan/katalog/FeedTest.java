/*
 * Drives the two book feeds, top sellers and new products, through the app's menu against the
 * harness's local catalogue server, and checks what each list shows. It also checks how both pages
 * react when the server cannot be reached or the device has no network. The helper open clicks a
 * menu entry, waits for the page fragment and then its list, and asserts the loading overlay is
 * hidden. The helper name reads the FeedItem name at a list position.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.Koneksi;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class FeedTest extends KatalogHarness {

    /**
     * Each wait is needed because the fragment replacement and the HTTP response both arrive
     * through the main looper, so reading the list earlier would find it hidden or empty.
     */
    static ListView open(MainActivity activity, int item, Class<?> page) throws InterruptedException {
        shadowOf(activity).clickMenuItem(item);
        waitFor(() -> page.isInstance(current(activity)));
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The overlay must be gone once the data has arrived, otherwise it would still cover the
        // list.
        assertEquals(View.GONE, activity.findViewById(R.id.lindialog).getVisibility());
        return list;
    }

    static String name(ListView list, int position) {
        // Casts the adapter item, so it only works on lists backed by FeedItem objects.
        return ((FeedItem) list.getItemAtPosition(position)).getName();
    }

    @Test
    public void recommendedBooksAreTheBestSellersWithCovers() throws Exception {
        MainActivity activity = startApp();
        ListView list = open(activity, R.id.menu_top_sellers, Page_Top_Sellers.class);
        assertEquals("Recommended Book", activity.getTitle().toString());
        // The count and the order of the first rows pin the list to what the catalogue server
        // returns for the top sellers request.
        assertEquals(10, list.getCount());
        assertEquals("Cerita Rakyat Nusantara", name(list, 0));
        assertEquals("Resep Masakan Rumahan", name(list, 1));
        // getChildAt(0) is the first laid-out row view, not an adapter item; its txtTimeStamp
        // field is expected to show the author name here.
        View row = list.getChildAt(0);
        assertEquals("Budi Santoso", ((TextView) row.findViewById(R.id.txtTimeStamp)).getText().toString());
        // The cover is fetched separately from the feed, so the test waits until the row's image
        // view gets a drawable.
        waitFor(() -> ((ImageView) row.findViewById(R.id.feedImage)).getDrawable() != null);
    }

    @Test
    public void newProductsAreTheNewestBooks() throws Exception {
        MainActivity activity = startApp();
        ListView list = open(activity, R.id.menu_new_product, Page_New_Product.class);
        assertEquals("New Products", activity.getTitle().toString());
        assertEquals(10, list.getCount());
        assertEquals("Resep Masakan Rumahan", name(list, 0));
        assertEquals("Dongeng Si Kancil", name(list, 1));
        assertEquals("Belajar Mengenal Huruf", name(list, 2));
        // The third book has no timestamp, and the list must still hold it rather than drop it or
        // fail on it.
        assertNull(((FeedItem) list.getItemAtPosition(2)).getTimeStamp());
    }

    @Test
    public void serverErrorShowsReloadOnBothFeeds() throws Exception {
        MainActivity activity = startApp();
        // Nothing listens on port 1 of the loopback address, so every request fails; startHost
        // sets the address again before the next test.
        Koneksi.server = "http://127.0.0.1:1/catalog/json/";
        for (int item : new int[] {R.id.menu_top_sellers, R.id.menu_new_product}) {
            // Keeping the previous fragment lets the wait below require a new page with a view,
            // not the one still shown.
            Fragment before = current(activity);
            shadowOf(activity).clickMenuItem(item);
            waitFor(() -> current(activity) != before && current(activity).getView() != null);
            View reload = current(activity).getView().findViewById(R.id.btReload);
            waitFor(() -> reload.getVisibility() == View.VISIBLE);
            // After a failed request the progress bar must be hidden and the explanatory text
            // shown next to the reload button.
            assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
            assertEquals("Check your internet connection and Try again",
                    ((TextView) activity.findViewById(R.id.txtKet)).getText().toString());
        }
    }

    @Test
    public void offlineShowsReloadThatLoadsOnceOnline() throws Exception {
        MainActivity activity = startApp();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection, so the page shows reload
        // without a request; the original info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_top_sellers);
        waitFor(() -> current(activity) instanceof Page_Top_Sellers);
        View reload = activity.findViewById(R.id.btReload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals("Check your internet connection and Try again",
                ((TextView) activity.findViewById(R.id.txtKet)).getText().toString());

        // Restoring the network before clicking reload means the retry reaches the server and
        // fills the list, showing that the button starts a fresh load.
        shadowOf(cm).setActiveNetworkInfo(online);
        reload.performClick();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("Cerita Rakyat Nusantara", name(list, 0));
    }
}
