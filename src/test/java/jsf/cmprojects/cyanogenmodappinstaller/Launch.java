/*
 * Builds Main with the list served from stubs/lists and waits for the first toast. It then prints
 * the screen's title and description, each drawer row's title and that toast. The server is
 * stopped in finally so port 443 is freed even if building Main throws.
 */
package jsf.cmprojects.cyanogenmodappinstaller;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.lists.ListServer;

/**
 * The start (README): with the list server's stand-in running, builds Main as Android would,
 * waits for the list and prints the main screen. Run with mvn -q test -Dtest=Launch; the plain
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ListServer server = new ListServer(new File("stubs/lists"));
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            final ListView drawer = (ListView) main.findViewById(R.id.options_view);
            // Any toast ends the wait, the finish toast or an error one; after about ten seconds
            // it goes on regardless.
            Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println(((TextView) main.findViewById(R.id.new_main_title)).getText());
            System.out.println(((TextView) main.findViewById(R.id.new_main_description)).getText());
            // The null check keeps the loop from failing when the drawer has no adapter.
            for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
                // Drawer items are Instance objects, the header at row 0 included.
                System.out.println("- " + ((Instance) drawer.getAdapter().getItem(i)).getTitle());
            }
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
