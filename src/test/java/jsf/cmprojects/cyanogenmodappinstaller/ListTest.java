/*
 * Checks how Main loads the app list from a ListServer into its drawer: on first start, on
 * refresh, from the update dialog's OK, from storage without a server, and on failures. A test
 * either serves stubs/lists or writes its own supported35.txt into a temporary folder with serve.
 * start builds Main and returns the toast its list load ends with. rows and icon render drawer
 * rows through the adapter, so they read what a user would see.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import example.lists.ListServer;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    /**
     * The toast a successful list load ends with.
     */
    private static final String FINISHED = "Finished downloading info.";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private ListServer server;
    private Main main;

    @After
    public void stopServer() {
        // The null check is needed because some tests never start a server and
        // aStoredListIsShownWithoutADownload stops it and clears the field.
        if (server != null) server.stop();
    }

    private String start() throws Exception {
        return Host.toastAfter(() -> main = Robolectric.buildActivity(Main.class).setup().get());
    }

    private void serve(String... lines) throws Exception {
        // One app per line, in #-separated fields. The second field is the row text and the last
        // one is the download link.
        Files.write(new File(served.getRoot(), "supported35.txt").toPath(), Arrays.asList(lines));
        // Only the first call starts a server. Later calls just rewrite the file, which the server
        // reads again on each request.
        if (server == null) server = new ListServer(served.getRoot());
    }

    /** The drawer's rows as shown: the header's title, then each app's name. */
    private List<String> rows() {
        ListView drawer = (ListView) main.findViewById(R.id.options_view);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Row 0 is rendered with the header layout, so its text is under header_title; the app
            // rows use item_text.
            TextView text = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(i == 0 ? R.id.header_title : R.id.item_text);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    private int icon(int row) {
        ListView drawer = (ListView) main.findViewById(R.id.options_view);
        ImageView image = (ImageView) drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.item_image);
        // The resource id the icon drawable was made from, so it can be compared with R.drawable
        // ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartLoadsTheListIntoTheDrawer() throws Exception {
        server = new ListServer(new File("stubs/lists"));
        assertEquals(FINISHED, start());
        // The first dialog of a start is the list download's progress dialog, and it is closed by
        // the time the toast comes.
        Dialog download = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Downloading", shadowOf(download).getTitle().toString());
        assertFalse(download.isShowing());

        List<String> expected = new ArrayList<String>(Arrays.asList("Apps"));
        for (String line : Files.readAllLines(new File("stubs/lists/supported35.txt").toPath())) {
            // The row text is the second #-field of each served line.
            expected.add(line.split("#")[1]);
        }
        assertEquals(expected, rows());
        // Each app row gets its own icon: rows 1, 7 and 8 are expected to show three different
        // drawables.
        assertEquals(R.drawable.apollo, icon(1));
        assertEquals(R.drawable.lib, icon(7));
        assertEquals(R.drawable.question, icon(8));
    }

    @Test
    public void refreshAndTheUpdateDialogsOkLoadTheListAgain() throws Exception {
        serve("Apollo#Apollo#Music#https://lists.example/Apollo.apk");
        start();
        assertEquals(Arrays.asList("Apps", "Apollo"), rows());

        serve("Torch#Torch#Light#https://lists.example/Torch.apk");
        assertEquals(FINISHED, Host.toastAfter(() -> shadowOf(main).clickMenuItem(R.id.action_refresh)));
        assertEquals(Arrays.asList("Apps", "Torch"), rows());

        serve("Calculator#Calculator#Sums#https://lists.example/Calculator.apk");
        // The update dialog shown at start is still the latest alert dialog, and its OK must
        // reload the list.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(FINISHED, Host.toastAfter(() -> update.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        assertEquals(Arrays.asList("Apps", "Calculator"), rows());
    }

    @Test
    public void aStoredListIsShownWithoutADownload() throws Exception {
        serve("Apollo#Apollo#Music#https://lists.example/Apollo.apk");
        start();
        // Stopped and cleared so that any download by the second Main would fail, and stopServer
        // skips it.
        server.stop();
        server = null;
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Built without toastAfter. The stored rows appear and no new dialog is counted, so no
        // download ran.
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(Arrays.asList("Apps", "Apollo"), rows());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void anUnreachableServerAndAMalformedListGiveTheirToasts() throws Exception {
        // No server is running yet, so the first load cannot connect.
        assertEquals("Error, list not downloaded. Make sure you have an active internet connection.", start());

        // A line with no link field is expected to end in the server-offline toast.
        serve("Apollo#Apollo#no link");
        assertEquals("Error : Server offline..", Host.toastAfter(() -> shadowOf(main).clickMenuItem(R.id.action_refresh)));
    }
}
