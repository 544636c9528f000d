/*
 * Drives the launcher screen under Robolectric against real folders named by the EXTERNAL_STORAGE
 * and SECONDARY_STORAGE environment variables, using Start to launch the app, find shown buttons
 * and press them. Each test empties the folder it uses with clear first, so leftovers from another
 * test cannot change the counts. Pressing through Start runs any started service until it stops
 * and opens any started activity before the asserts read the screen.
 */
package solutions.nsd.cleanstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both variables must be set for the run, since new File throws NullPointerException on a null
     * path.
     */
    private final File internal = new File(System.getenv("EXTERNAL_STORAGE"));
    private final File sdcard = new File(System.getenv("SECONDARY_STORAGE"));

    @Test
    public void launchShowsTheScreen() throws Exception {
        Activity main = Start.launch().get();
        assertTrue(main instanceof MainActivity);
        // Start.button throws IllegalArgumentException when no shown button carries the text, so
        // these calls assert that both clean buttons are visible.
        Start.button(main, main.getString(R.string.clean_internal));
        Start.button(main, main.getString(R.string.clean_external));
        assertTrue(main.findViewById(R.id.adView).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.alert_window).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lay_log).getVisibility());
    }

    @Test
    public void cleanInternalStorage() throws Exception {
        clear(internal);
        // mkdirs also recreates the root that clear deleted.
        new File(internal, "Stuff/empty").mkdirs();
        new File(internal, "Stuff/a.jpg").createNewFile();
        new File(internal, "b.mp3").createNewFile();
        ActivityController<? extends Activity> screen = Start.launch();
        Activity main = Start.press(screen, screen.get().getString(R.string.clean_internal)).get();

        // a.jpg ends under Pictures/Pictures and b.mp3 under Music; once a.jpg has left, Stuff
        // holds only its empty child and is gone as well.
        assertTrue(new File(internal, "Pictures/Pictures/a.jpg").exists());
        assertTrue(new File(internal, "Music/b.mp3").exists());
        assertFalse(new File(internal, "Stuff").exists());
        assertEquals(main.getString(R.string.found) + " 2", text(main, R.id.textView5));
        assertEquals(main.getString(R.string.moved) + " 2", text(main, R.id.textView6));
        assertEquals(main.getString(R.string.em_folder) + " 2", text(main, R.id.textView7));
        // The check uses contains, since the log also holds the other move and delete entries.
        assertTrue(text(main, R.id.textView8).contains("Move\nFrom: \n" + new File(internal, "b.mp3")
                + "\nTo: \n" + new File(internal, "Music/b.mp3")));
        assertTrue(text(main, R.id.textView8).contains("Delete\nFrom: \n" + new File(internal, "Stuff/empty")));
        assertEquals(View.GONE, main.findViewById(R.id.alert_window).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_log).getVisibility());
    }

    @Test
    public void cleanSdCardNeedsItsFolder() throws Exception {
        clear(sdcard);
        Activity main = Start.launch().get();
        // The button is clicked directly rather than through Start.press, so a started service is
        // only recorded and its intent can be read below.
        Start.button(main, main.getString(R.string.clean_external)).performClick();
        assertEquals(main.getString(R.string.nf_external), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        sdcard.mkdirs();
        Start.button(main, main.getString(R.string.clean_external)).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Scan_Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(sdcard.getAbsolutePath(), started.getStringExtra("path"));
    }

    @Test
    public void okClosesTheLogAndRestartsTheApp() throws Exception {
        clear(internal);
        internal.mkdirs();
        ActivityController<? extends Activity> screen = Start.launch();
        screen = Start.press(screen, screen.get().getString(R.string.clean_internal));
        Activity scanned = screen.get();
        screen = Start.press(screen, scanned.getString(R.string.ok));

        // scanned is the activity from before OK, kept so its log view can still be checked after
        // Start.press swaps in the relaunched one.
        assertEquals(View.GONE, scanned.findViewById(R.id.lay_log).getVisibility());
        assertNotSame(scanned, screen.get());
        assertTrue(screen.get().getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clear(File folder) throws IOException {
        if (folder.exists()) {
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                // Reverse order puts each path before its parent (root/Stuff/empty, then
                // root/Stuff, then root), so each folder is already empty when it is deleted; the
                // root goes too, and failed deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }
}
