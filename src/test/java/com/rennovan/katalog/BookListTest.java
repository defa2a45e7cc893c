/*
 * Robolectric tests that drive the book list through a running MainActivity, using the
 * KatalogHarness helpers startApp, update, waitFor, current, column and texts and its THIS_YEAR
 * and LAST_YEAR constants. Each test first runs update for a category and year to fill the local
 * tables. It then reaches a list through the menu and category grid, or uses the list already
 * showing after update. Checks cover paging in twenty-row steps behind a btMore footer, prices per
 * chosen year, brand filtering, search, opening details with the downloaded cover, and the update
 * prompt after local rows are removed.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Menu;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class BookListTest extends KatalogHarness {

    /**
     * Opens the catalogue menu, waits for the category grid, and clicks the grid child at the
     * given index. It waits until Page_Book_List is current before returning its list.
     */
    static ListView openCategory(MainActivity activity, int cell) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_katalog);
        waitFor(() -> activity.findViewById(R.id.gridView1) != null);
        ((GridView) activity.findViewById(R.id.gridView1)).getChildAt(cell).performClick();
        waitFor(() -> current(activity) instanceof Page_Book_List);
        return activity.findViewById(R.id.lv_book_list);
    }

    static CA_RowItem row(ListView list, String kode) {
        // The footer holding btMore counts as an adapter item, so it is subtracted to loop over
        // book rows only.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            CA_RowItem item = (CA_RowItem) list.getItemAtPosition(i);
            if (item.getKode_buku().equals(kode)) {
                return item;
            }
        }
        throw new AssertionError(kode + " not listed");
    }

    @Test
    public void listShowsPagesOfTwentyAndPricesOfChosenYear() throws Exception {
        MainActivity activity = startApp();
        update(activity, "SD", LAST_YEAR);
        update(activity, "SD", THIS_YEAR);
        ListView list = openCategory(activity, 2);

        Spinner spYear = activity.findViewById(R.id.spYear);
        assertEquals(2, spYear.getCount());
        assertEquals(THIS_YEAR, spYear.getItemAtPosition(0));
        assertEquals(LAST_YEAR, spYear.getItemAtPosition(1));
        assertEquals("28", ((TextView) activity.findViewById(R.id.txtJumData)).getText().toString());
        // The first page shows twenty of the 28 books, with the loading footer below.
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());

        activity.findViewById(R.id.btMore).performClick();
        // One more page shows all 28, so the footer is gone and the count holds only books.
        assertEquals(28, list.getAdapter().getCount());
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("42000", row(list, "10091").getHarga());

        // Choosing the older year reloads from the first page, so the footer returns and btMore is
        // clicked again before looking up 10091.
        spYear.setSelection(1);
        waitFor(() -> list.getFooterViewsCount() == 1);
        activity.findViewById(R.id.btMore).performClick();
        assertEquals("39000", row(list, "10091").getHarga());
        // Book 10001 is expected to show an empty price for the older year.
        assertEquals("", row(list, "10001").getHarga());
    }

    @Test
    public void listUpdateAndThumbnailReloadStartAgainFromFirstPage() throws Exception {
        MainActivity activity = startApp();
        update(activity, "SD", THIS_YEAR);
        // Removes catalogue rows by no_urut before the list opens; after one more page the list is
        // expected to hold 23 rows and no footer.
        new DBHelper(activity).getWritableDatabase().execSQL("DELETE FROM tb_katalog WHERE no_urut > ?", new Object[] {123});
        ListView list = openCategory(activity, 2);
        activity.findViewById(R.id.btMore).performClick();
        assertEquals(23, list.getAdapter().getCount());
        List<Runnable> thumbnails = new ArrayList<>();
        // Every AsyncTask started from here is captured in the list instead of run, so the test
        // decides when they execute.
        ShadowPausedAsyncTask.overrideExecutor(thumbnails::add);

        ((Page_Book_List) current(activity)).getListKatalog();
        waitFor(() -> ("Update katalog buku SD tahun " + THIS_YEAR + " selesai").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, thumbnails.size());
        // Reloading restarts numbering and paging at the first twenty rows.
        assertEquals("1", ((CA_RowItem) list.getItemAtPosition(0)).getNo());
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());

        activity.findViewById(R.id.btMore).performClick();
        // The held tasks run after a second page was requested. The list must still come back to
        // twenty rows starting at 1 rather than keep the extra page.
        thumbnails.forEach(Runnable::run);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
        assertEquals("1", ((CA_RowItem) list.getItemAtPosition(0)).getNo());
    }

    @Test
    public void brandCategoryListsOnlyThatBrandsBooks() throws Exception {
        MainActivity activity = startApp();
        update(activity, "UMUM", THIS_YEAR);
        // Grid child 8 is expected to open a brand list headed by the brand name and holding just
        // the two books checked below.
        ListView list = openCategory(activity, 8);
        assertEquals("KATALOG BUKU EMIR", ((TextView) activity.findViewById(R.id.txtKetJum)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        row(list, "80001");
        row(list, "80002");
    }

    @Test
    public void searchNarrowsByActionBarAndByTitleField() throws Exception {
        MainActivity activity = startApp();
        update(activity, "SD", THIS_YEAR);
        ListView list = activity.findViewById(R.id.lv_book_list);

        // A PopupMenu supplies an empty Menu for the activity to inflate its options into,
        // reaching the search action view without an action bar.
        Menu menu = new PopupMenu(activity, list).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // Typing without submitting filters the list; the count label reads the number of matches
        // followed by HASIL.
        search.setQuery("Kelas", false);
        assertEquals("21 HASIL ", ((TextView) activity.findViewById(R.id.txtJumData)).getText().toString());
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        activity.findViewById(R.id.btMore).performClick();
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(0, list.getFooterViewsCount());

        search.setQuery("978-602-0100-16-6", false);
        assertEquals("1 HASIL ", ((TextView) activity.findViewById(R.id.txtJumData)).getText().toString());

        ((TextView) activity.findViewById(R.id.txtSearch)).setText("Matematika");
        // The title field filters on its own, leaving six rows and no footer.
        assertEquals(6, list.getAdapter().getCount());
        CA_RowItem first = (CA_RowItem) list.getItemAtPosition(0);
        assertEquals("Matematika Ceria Kelas 1", first.getJudul());
        assertEquals("2024", first.getThn_terbit());

        // From this state a row click is expected to show Page_Book_Detail inside the activity,
        // unlike the next test, where it starts Page_Book_Detail_Self.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> current(activity) instanceof Page_Book_Detail);
        assertEquals("10001", current(activity).getArguments().getString("kode_buku"));
    }

    @Test
    public void rowOpensDetailWithStoredDataAndCover() throws Exception {
        MainActivity activity = startApp();
        update(activity, "SD", THIS_YEAR);
        ListView list = activity.findViewById(R.id.lv_book_list);
        CA_RowItem item = (CA_RowItem) list.getItemAtPosition(0);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Page_Book_Detail_Self.class.getName(), intent.getComponent().getClassName());
        assertEquals(item.getKode_buku(), intent.getStringExtra("kode_buku"));

        // Builds that activity from the captured intent so its detail fragment creates its view.
        Page_Book_Detail_Self detail = Robolectric.buildActivity(Page_Book_Detail_Self.class, intent).setup().get();
        ImageView cover = detail.findViewById(R.id.imgCover);
        // Waits until a bitmap shows, either decoded from an existing file or after SaveCover
        // finishes.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        String cover_name = new DBHelper(detail).getCover(item.getKode_buku());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BukuKatalog/" + cover_name).exists());
        String shown = texts(detail.findViewById(R.id.frame_container));
        assertTrue(shown, shown.contains(item.getJudul()) && shown.contains("Kode buku : " + item.getKode_buku()));

        cover.performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(Zoom_Image.class.getName(), zoom.getComponent().getClassName());
        assertEquals(cover_name, zoom.getStringExtra("cover"));
    }

    @Test
    public void newerBooksOnServerOfferUpdateThatFetchesThem() throws Exception {
        MainActivity activity = startApp();
        update(activity, "SD", THIS_YEAR);
        new DBHelper(activity).getWritableDatabase().execSQL("DELETE FROM tb_katalog WHERE no_urut > ?", new Object[] {120});
        // With newer rows removed from both local tables, the server holds books the device lacks,
        // which the list is expected to announce in a dialog.
        new DBHelper(activity).getWritableDatabase().execSQL("DELETE FROM tb_harga WHERE no_urut > ?", new Object[] {2020});

        openCategory(activity, 2);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buku baru tersedia, apakah Anda ingin mengupdate?", shadowOf(dialog).getMessage().toString());

        // Accepting opens Page_Update. btUpdate is clicked only after the year spinner has
        // entries, and the finished update returns to Page_Book_List.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(activity) instanceof Page_Update);
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spYear)).getCount() > 0);
        activity.findViewById(R.id.btUpdate).performClick();
        waitFor(() -> current(activity) instanceof Page_Book_List);
        // Both tables are expected to be full again: 25 catalogue rows and 28 price rows.
        assertEquals(25, column("SELECT kode_buku from tb_katalog").size());
        assertEquals(28, column("SELECT kode_buku from tb_harga").size());
    }
}
