/*
 * Checks Main's screen apart from the app jobs: the launch texts, advert and update notes, the
 * settings dialogs, the donate and contact intents, the drawer toggle and ListAdapter's two row
 * kinds. No ListServer runs here, so the list load fails in the background. None of these
 * assertions depends on that load.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly built
     * Main.
     */
    private final Main main = Robolectric.buildActivity(Main.class).setup().get();

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTitleDescriptionAdvertAndUpdateNotes() {
        assertEquals("CM App Installer", text(main.getWindow().getDecorView(), R.id.new_main_title));
        assertTrue(text(main.getWindow().getDecorView(), R.id.new_main_description).contains("You have granted root access"));
        LinearLayout advert = (LinearLayout) main.findViewById(R.id.advert_layout);
        // The advert banner must be the first child of advert_layout.
        assertTrue(advert.getChildAt(0) instanceof AdView);

        // The update notes are shown at launch as an alert dialog.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(update).getTitle().toString());
        assertTrue(shadowOf(update).getMessage().toString().contains("Version 3.5.7 now brings"));
    }

    @Test
    public void menuDialogsShowTheirTitlesAndTexts() {
        // These are parallel arrays: item i opens a dialog titled titles[i] whose text starts with
        // texts[i].
        int[] items = {R.id.main_settings_about, R.id.main_settings_changelog, R.id.main_settings_code, R.id.main_settings_requestsu};
        int[] titles = {R.string.settingsmenu_about, R.string.settingsmenu_changelog, R.string.settingsmenu_code, R.string.settingsmenu_requestsu};
        int[] texts = {R.string.settingsmenu_about_description, R.string.settingsmenu_changelog_log, R.string.settingsmenu_code_code, R.string.settingsmenu_requestsu_log};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(titles[i]), shadowOf(dialog).getTitle().toString());
            String shown = text(dialog.getWindow().getDecorView(), R.id.about_dialog_text);
            assertTrue(shown.startsWith(main.getString(texts[i])));
            // Only About, the first item, ends its text with a blank line and the version.
            assertEquals(i == 0, shown.endsWith("\n\nVersion 3.5.7"));
        }
    }

    @Test
    public void donateOpensPaypalAndContactSendsDeviceDetails() {
        shadowOf(main).clickMenuItem(R.id.main_settings_donate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click left on the main looper, so that the browser intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations"));

        shadowOf(main).clickMenuItem(R.id.main_settings_contact);
        // Contact goes through a chooser, and the mail intent rides in it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Arrays.asList("developer@mail.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the device model and root state.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL + ", rooted, running "));
    }

    @Test
    public void homeTogglesTheDrawer() throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View list = main.findViewById(R.id.options_view);
        // Home opens the drawer first and closes it on the second click.
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Robolectric draws no frames: the drawer's animation is stepped as a frame would.
        Host.waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(list); });
        assertTrue(drawer.isDrawerOpen(list));
        shadowOf(main).clickMenuItem(android.R.id.home);
        // isDrawerVisible stays true while any part of the drawer is on screen, so this waits
        // until the closing slide has finished.
        Host.waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(list); });
        assertFalse(drawer.isDrawerVisible(list));
    }

    @Test
    public void listAdapterShowsAnItemTitleInANewItemRowAndAHeaderInAHeaderRow() {
        // The flag of Instance marks a header. The adapter picks the layout for each item, so item
        // 0 uses new_item's text view and item 1 uses the header layout.
        ListAdapter adapter = new ListAdapter(main, R.layout.new_item, Arrays.asList(new Instance("Apollo", false), new Instance("Apps", true)));
        ViewGroup list = (ViewGroup) main.findViewById(R.id.options_view);
        assertEquals("Apollo", text(adapter.getView(0, null, list), R.id.new_item_text));
        assertEquals("Apps", text(adapter.getView(1, null, list), R.id.header_title));
    }
}
