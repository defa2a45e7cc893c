package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends KatalogHarness {

    @Test
    public void updateFromEmptyListStoresServerRowsInPartsAndShowsList() throws Exception {
        MainActivity activity = startApp();
        GridView menu = activity.findViewById(R.id.gridView1);
        // The third tile of the main grid opens the book list, which shows the empty-year message
        // while nothing is stored.
        menu.getChildAt(2).performClick();
        waitFor(() -> current(activity) instanceof Page_Book_List);
        assertTrue(texts(activity.findViewById(R.id.frame_container))
                .contains("Data katalog buku SD tahun " + THIS_YEAR + " masih kosong, silahkan update"));

        activity.findViewById(R.id.btUpdate).performClick();
        waitFor(() -> current(activity) instanceof Page_Update);
        // The second update click waits until the year spinner has THIS_YEAR selected, because the
        // spinner fills after the page opens.
        waitFor(() -> THIS_YEAR.equals(((android.widget.Spinner) activity.findViewById(R.id.spYear)).getSelectedItem()));
        activity.findViewById(R.id.btUpdate).performClick();
        waitFor(() -> current(activity) instanceof Page_Book_List);
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.frame_container)).getChildCount());

        List<String> codes = new ArrayList<>();
        for (int code = 10001; code <= 10025; code++) {
            codes.add("" + code);
        }
        String books = "SELECT kode_buku from tb_katalog where jenjang_id='SD' and thn_katalog=? order by kode_buku";
        assertEquals(codes, column(books, THIS_YEAR));
        assertEquals(25, column("SELECT kode_buku from tb_katalog").size());
        assertEquals(28, column("SELECT kode_buku from tb_harga where thn_katalog=? and jenjang_id='SD'", THIS_YEAR).size());
        assertEquals(28, column("SELECT kode_buku from tb_harga").size());
        assertEquals("[42000]", column("SELECT harga from tb_harga where kode_buku='10001'").toString());
        assertEquals("1", new DBHelper(activity).getDevStatus());
        assertEquals("25", ((TextView) activity.findViewById(R.id.txtJumData)).getText().toString());
        // The thumbnail of the last book may still be downloading when the list shows, so the test
        // waits for the file.
        File thumb = new File(Environment.getExternalStorageDirectory(), "RennovanKatalog/Thumb/tumb_sd25.png");
        waitFor(thumb::exists);

        // A second update of the same year must add nothing, so both tables keep 25 and 28 rows.
        update(activity, "SD", THIS_YEAR);
        assertEquals(25, column("SELECT kode_buku from tb_katalog").size());
        assertEquals(28, column("SELECT kode_buku from tb_harga").size());
    }

    @Test
    public void deleteButtonsEmptyCatalogueAndNotifications() throws Exception {
        MainActivity activity = startApp();
        DBHelper db = new DBHelper(activity);
        // Seeds one book and one notification straight into the database so that both delete
        // buttons have rows to remove.
        db.add_katalog("1", "", "Buku", "", "", "", "1", "1", "", "", "", "1", THIS_YEAR, THIS_YEAR, "1", "",
                "", "SD", "", "c.png", "1", "", "");
        db.add_notif("1", "pesan", "2026-01-01", "judul", "");
        shadowOf(activity).clickMenuItem(R.id.menu_update);
        waitFor(() -> current(activity) instanceof Page_Update);

        // Deleting the catalogue must leave the notification table untouched, because
        // notifications have their own button.
        activity.findViewById(R.id.btDelete).performClick();
        assertEquals("Data katalog di hapus", ShadowToast.getTextOfLatestToast());
        assertEquals(0, column("SELECT * from tb_katalog").size());
        assertEquals(1, column("SELECT * from tb_notif").size());

        activity.findViewById(R.id.btDeleteNotif).performClick();
        assertEquals("Data notifikasi di hapus", ShadowToast.getTextOfLatestToast());
        assertEquals(0, column("SELECT * from tb_notif").size());
    }

    @Test
    public void updateWithNoYearLoadedSaysSo() throws Exception {
        MainActivity activity = startApp();
        new DBHelper(activity).UpdateDevice();
        // Port 1 on the loopback address refuses connections, so the update page's server calls
        // fail with the connection toast and no year can be picked.
        Koneksi.server = "http://127.0.0.1:1/catalog/json/";
        shadowOf(activity).clickMenuItem(R.id.menu_update);
        waitFor(() -> "Please, check your internet connection !".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.btUpdate).performClick();
        assertEquals("Maaf, tidak ada tahun yang dipilih", ShadowToast.getTextOfLatestToast());
        assertEquals(0, column("SELECT * from tb_katalog").size());
    }
}
