/*
 * Covers the message page: refusing an empty subject or body, storing a comment, sending it and
 * marking it sent, and listing and deleting stored comments. It also covers what happens when the
 * server's answer arrives after the user has left the page. sendAndLeave is the shared step that
 * fills in and sends a message, then moves to another page before the response is handled.
 */
package com.rennovan.katalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends KatalogHarness {

    /**
     * Reads a text field from a laid-out row view, so the row argument counts visible children
     * rather than adapter positions.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void commentIsRefusedWhenEmptyElseStoredSentListedAndDeletable() throws Exception {
        MainActivity activity = startApp();
        // An older stored comment; the later wait expects both rows to end with status 1, so the
        // send marks this one as well.
        new DBHelper(activity).add_comment("Lama", "Pesan lama", "2020-01-06 09:00:00", null);
        shadowOf(activity).clickMenuItem(R.id.menu_message);
        waitFor(() -> current(activity) instanceof Page_Message);
        TextView subjek = activity.findViewById(R.id.etSubjek);
        TextView pesan = activity.findViewById(R.id.etPesan);

        pesan.setText("Mohon katalog SD");
        activity.findViewById(R.id.btSend).performClick();
        assertEquals("Subjek masih kosong", ShadowToast.getTextOfLatestToast());
        subjek.setText("Katalog");
        pesan.setText("");
        activity.findViewById(R.id.btSend).performClick();
        assertEquals("Pesan masih kosong", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt may add a row, so only the seeded comment is in the table.
        assertEquals(1, column("SELECT * from tb_comment").size());

        pesan.setText("Mohon katalog SD");
        activity.findViewById(R.id.btSend).performClick();
        assertEquals("Terimakasih, pesan dikirim ", ShadowToast.getTextOfLatestToast());
        // The toast appears as soon as Send is clicked, but the status only changes after the
        // server answers, hence the wait.
        waitFor(() -> column("SELECT status from tb_comment").equals(Arrays.asList("1", "1")));

        ListView list = activity.findViewById(R.id.list);
        assertEquals("Katalog", text(list, 0, R.id.txtTitle));
        assertEquals("Mohon katalog SD", text(list, 0, R.id.txtPesan));
        // A recent comment is shown as a relative time ending in ago, while the older one still
        // shows its year.
        assertTrue(text(list, 0, R.id.txtTgl), text(list, 0, R.id.txtTgl).endsWith("ago"));
        assertEquals("Lama", text(list, 1, R.id.txtTitle));
        assertTrue(text(list, 1, R.id.txtTgl), text(list, 1, R.id.txtTgl).contains("2020"));

        // The long-click listener is called directly for row 0, the new comment, to bring up the
        // delete confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hapus pesan ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the older comment is left, both in the table and in the list adapter.
        waitFor(() -> column("SELECT subjek from tb_comment").equals(Arrays.asList("Lama")));
        assertEquals(1, list.getCount());
    }

    /** Sends a comment and leaves the page at once, before the server's answer arrives. */
    static Fragment sendAndLeave(MainActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.menu_message);
        waitFor(() -> current(activity) instanceof Page_Message);
        Fragment page = current(activity);
        // Advancing the main looper's clock by a second lets the page finish its pending start-up
        // work before the fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TextView) activity.findViewById(R.id.etSubjek)).setText("Katalog");
        ((TextView) activity.findViewById(R.id.etPesan)).setText("Mohon katalog SD");
        activity.findViewById(R.id.btSend).performClick();
        // Switching to the katalog menu and running pending transactions detaches the message page
        // at once, before the send's response callback can run.
        shadowOf(activity).clickMenuItem(R.id.menu_katalog);
        activity.getFragmentManager().executePendingTransactions();
        return page;
    }

    @Test
    public void answersAfterThePageIsLeftAreHandledAndThePageIsReleased() throws Exception {
        MainActivity activity = startApp();
        sendAndLeave(activity);
        waitFor(() -> column("SELECT status from tb_comment").equals(Arrays.asList("1")));

        // With no server on port 1 the second send fails, so the error toast comes from a callback
        // that runs after its page was left.
        Koneksi.server = "http://127.0.0.1:1/catalog/json/";
        WeakReference<Fragment> page = new WeakReference<>(sendAndLeave(activity));
        waitFor(() -> "Please, check your internet connection !".equals(ShadowToast.getTextOfLatestToast()));
        // The late failure callback must not keep the page it belonged to reachable.
        assertTrue(released(page));
    }
}
