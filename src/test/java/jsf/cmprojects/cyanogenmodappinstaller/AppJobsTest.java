/*
 * Drives Main through the jobs on one app: download, installing normally, removing from the card,
 * clearing the card, and installing and uninstalling as root. Each test checks the files, buttons,
 * dialogs and toasts that the job leaves. Every test starts from a fresh Main built inside
 * Host.toastAfter, so setup returns only after the list load's toast. The ListServer for
 * stubs/lists must be running before that build. A test picks a drawer row with select, usually
 * downloads, then presses a job button, and Host.waitFor runs the main looper until the job's
 * effect shows.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import example.lists.ListServer;

/**
 * The jobs on one app from the drawer, with the list server's stand-in serving the sample list.
 * The root jobs run on this machine, which stands in for a rooted phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Drawer row of the DSP library. Row 0 is the header, so this is the seventh line of the
     * sample list, the one ListTest expects to carry the lib icon.
     */
    private static final int DSP_ROW = 7;
    /**
     * Where a root install of row 1 (Apollo) is expected on this host's file system; Remove starts
     * enabled only if this file already exists.
     */
    private static final File SYSTEM_APK = new File("/system/app/Apollo.apk");
    /**
     * Where a root install is expected to move an Apollo.apk that was already in /system/app;
     * uninstalling moves it back.
     */
    private static final File BACKUP = new File("/system/app/Apollo.bak");
    /**
     * A library row installs into soundfx rather than system/app.
     */
    private static final File DSP_LIBRARY = new File("/system/lib/soundfx/libcyanogen-dsp.so");

    private ListServer server;
    private Main main;

    @Before
    public void startWithTheList() throws Exception {
        // Must be bound before Main is built, because Main loads the list during setup; without a
        // server, setup ends in the list error toast instead.
        server = new ListServer(new File("stubs/lists"));
        // Waiting for the toast that ends the list load means the drawer is filled before any test
        // selects a row.
        Host.toastAfter(() -> main = Robolectric.buildActivity(Main.class).setup().get());
    }

    @After
    public void stopServerAndRemoveInstalledFiles() {
        // Frees port 443 so that the next test's ListServer can bind it.
        server.stop();
        // File.delete just returns false for a missing file, so these lines run whether or not the
        // test installed anything, and each test sees /system as its own steps leave it.
        SYSTEM_APK.delete();
        BACKUP.delete();
        DSP_LIBRARY.delete();
    }

    private Button button(int id) {
        return (Button) main.findViewById(id);
    }

    private void select(int row) {
        // Clicks the row as a user would; row 0 is the header, so app rows start at 1.
        shadowOf((ListView) main.findViewById(R.id.options_view)).performItemClick(row);
    }

    private File cmApps(String name) {
        // The CMApps folder on Robolectric's external storage, where downloads are expected; an
        // empty name gives the folder itself.
        return new File(Environment.getExternalStorageDirectory(), "CMApps/" + name);
    }

    private static byte[] served(String name) throws Exception {
        // The exact bytes the server sends for that name, read from its folder, so saved files can
        // be compared byte for byte.
        return Files.readAllBytes(new File("stubs/lists", name).toPath());
    }

    /** Clicks Download and waits until the buttons flip. */
    private void download() throws Exception {
        button(R.id.new_main_download).performClick();
        // A finished download disables Download, and that flip is the only sign of completion.
        // waitFor gives up after about ten seconds without failing, so the asserts that follow
        // catch a stuck download.
        Host.waitFor(() -> !button(R.id.new_main_download).isEnabled());
    }

    /** Downloads the selected app, then installs it as root into the phone's folder and waits for "Complete". */
    private void installAsRoot(File installed) throws Exception {
        download();
        // Creates /system/app or /system/lib/soundfx on this host, because the root copy fails
        // when the folder is missing.
        installed.getParentFile().mkdirs();
        button(R.id.new_main_install2).performClick();
        // A latest dialog titled Complete ends the root job. String.valueOf turns a null title
        // into "null" rather than throwing.
        Host.waitFor(() -> "Complete".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The dialog shown just before Complete must be the progress dialog, already dismissed.
        assertTrue(shown.get(shown.size() - 2) instanceof ProgressDialog);
        assertFalse(shown.get(shown.size() - 2).isShowing());
    }

    @Test
    public void selectingAnAppShowsItAndItsButtons() {
        select(1);
        assertEquals("Apollo", ((TextView) main.findViewById(R.id.new_main_title)).getText().toString());
        assertEquals("The music player, with album art and a lock screen widget.",
                ((TextView) main.findViewById(R.id.new_main_description)).getText().toString());
        int[] buttons = {R.id.new_main_download, R.id.new_main_install1, R.id.new_main_install2, R.id.new_main_remove, R.id.new_main_removesd};
        // Only Download starts enabled, apart from Remove, which follows whether an app is already
        // in /system/app.
        boolean[] enabled = {true, false, false, SYSTEM_APK.exists(), false};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(View.VISIBLE, button(buttons[i]).getVisibility());
            assertEquals(enabled[i], button(buttons[i]).isEnabled());
        }
    }

    @Test
    public void downloadSavesTheApkToTheSdCard() throws Exception {
        select(1);
        button(R.id.new_main_download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // This is checked right after the click and before any looper idling, so the progress
        // dialog must be showing while the download is still running.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Host.waitFor(() -> !button(R.id.new_main_download).isEnabled());

        // The dialog must be closed by the time the buttons flip.
        assertFalse(progress.isShowing());
        assertArrayEquals(served("Apollo.apk"), Files.readAllBytes(cmApps("Apollo.apk").toPath()));
        // A downloaded apk enables both installs and removal from the card.
        assertTrue(button(R.id.new_main_install1).isEnabled());
        assertTrue(button(R.id.new_main_install2).isEnabled());
        assertTrue(button(R.id.new_main_removesd).isEnabled());
    }

    @Test
    public void theDspLibraryIsSavedUnderItsNameAndCannotBeInstalledNormally() throws Exception {
        select(DSP_ROW);
        download();
        // The library is saved under its own .so name, not under an apk name.
        assertArrayEquals(served("libcyanogen-dsp.so"), Files.readAllBytes(cmApps("libcyanogen-dsp.so").toPath()));
        assertTrue(button(R.id.new_main_removesd).isEnabled());
        // A library cannot go through the package installer, so Install stays off even though the
        // file is on the card.
        assertFalse(button(R.id.new_main_install1).isEnabled());
    }

    @Test
    public void aDownloadThatBreaksOffLeavesNoFileAndSaysSo() throws Exception {
        // Port 0 lets the system pick a free port. The handler sends a 200 with length 0, which
        // this server takes as a body of unknown length, then writes 4096 bytes and throws, so the
        // body breaks off partway.
        HttpServer dropping = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        dropping.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            throw new IOException("The network dropped");
        });
        dropping.start();
        SharedPreferences lists = main.getSharedPreferences("CMAppInstaller", Context.MODE_PRIVATE);
        // Rewrites the download links Main stored in its CMAppInstaller preferences, moving the
        // lists.example base to the dropping server's port. commit writes them before the click
        // reads them.
        lists.edit().putString("APPDOWNLOADLINK", lists.getString("APPDOWNLOADLINK", "").replace(
                "https://lists.example/", "http://localhost:" + dropping.getAddress().getPort() + "/")).commit();
        select(1);
        try {
            assertEquals("Error, apk not downloaded. Make sure you have an active internet connection.",
                    Host.toastAfter(() -> button(R.id.new_main_download).performClick()));
        } finally {
            // Stopped in finally so that a failed assert does not leave the port bound.
            dropping.stop(0);
        }
        // The partly written apk must not be left on the card, and the buttons must stay as before
        // the download.
        assertFalse(cmApps("Apollo.apk").exists());
        assertTrue(button(R.id.new_main_download).isEnabled());
        assertFalse(button(R.id.new_main_install1).isEnabled());
    }

    @Test
    public void installNormallyHandsTheApkToThePackageInstaller() throws Exception {
        select(1);
        download();
        button(R.id.new_main_install1).performClick();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(cmApps("Apollo.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The flags must be exactly NEW_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
    }

    @Test
    public void removeFromSdDeletesTheApkOnceThenFails() throws Exception {
        select(1);
        download();
        // The first removal deletes the file and turns the buttons back. The second click finds no
        // file and gives the error toast.
        assertEquals("Removed.", Host.toastAfter(() -> button(R.id.new_main_removesd).performClick()));
        assertFalse(cmApps("Apollo.apk").exists());
        assertTrue(button(R.id.new_main_download).isEnabled());
        assertFalse(button(R.id.new_main_removesd).isEnabled());
        assertEquals("Error. Cannot delete from SDCard", Host.toastAfter(() -> button(R.id.new_main_removesd).performClick()));
    }

    @Test
    public void clearSdCardRemovesTheFolderAndDownloadSavesAgainAfterIt() throws Exception {
        select(1);
        download();
        assertEquals(main.getString(R.string.settingsmenu_clearsd_deleted),
                Host.toastAfter(() -> shadowOf(main).clickMenuItem(R.id.main_settings_clearsd)));
        // The whole CMApps folder is gone, not just its files.
        assertFalse(cmApps("").exists());
        assertTrue(button(R.id.new_main_download).isEnabled());

        // The download must recreate the folder it lost.
        download();
        assertArrayEquals(served("Apollo.apk"), Files.readAllBytes(cmApps("Apollo.apk").toPath()));
    }

    @Test
    public void installAsRootCopiesTheApkIntoSystemApp() throws Exception {
        select(1);
        installAsRoot(SYSTEM_APK);
        assertArrayEquals(served("Apollo.apk"), Files.readAllBytes(SYSTEM_APK.toPath()));
        // With nothing in /system/app beforehand, no backup is made.
        assertFalse(BACKUP.exists());
        assertTrue(button(R.id.new_main_remove).isEnabled());
    }

    @Test
    public void installAsRootWhoseCopyFailsSaysSoInsteadOfComplete() throws Exception {
        select(1);
        download();
        // File.delete removes the folder only if it is empty, which leaves the root copy with no
        // place to go.
        SYSTEM_APK.getParentFile().delete();
        assertEquals("Error: Please check 'known issues' in the play store link",
                Host.toastAfter(() -> button(R.id.new_main_install2).performClick()));
        assertFalse(SYSTEM_APK.exists());
        // A failed copy must not end in the Complete dialog.
        assertFalse("Complete".equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle())));
    }

    @Test
    public void installAsRootKeepsAnAppThereAsBakAndUninstallBringsItBack() throws Exception {
        SYSTEM_APK.getParentFile().mkdirs();
        // A known old app at the target, so the backup and the restore can be told apart from the
        // new apk by their bytes.
        Files.write(SYSTEM_APK.toPath(), "old".getBytes());
        select(1);
        installAsRoot(SYSTEM_APK);
        assertArrayEquals("old".getBytes(), Files.readAllBytes(BACKUP.toPath()));
        assertArrayEquals(served("Apollo.apk"), Files.readAllBytes(SYSTEM_APK.toPath()));

        // Counted so the uninstall can be shown to add exactly one dialog, its Complete one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        button(R.id.new_main_remove).performClick();
        // The uninstall is done when the backup has moved back into place.
        Host.waitFor(() -> !BACKUP.exists() && SYSTEM_APK.exists());
        assertArrayEquals("old".getBytes(), Files.readAllBytes(SYSTEM_APK.toPath()));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("Complete", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void installAsRootPutsTheDspLibraryIntoSoundfx() throws Exception {
        select(DSP_ROW);
        installAsRoot(DSP_LIBRARY);
        assertArrayEquals(served("libcyanogen-dsp.so"), Files.readAllBytes(DSP_LIBRARY.toPath()));
    }
}
