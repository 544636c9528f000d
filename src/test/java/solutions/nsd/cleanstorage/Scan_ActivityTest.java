/*
 * Runs the scan service on trees built under a fresh JUnit temporary root, then checks which files
 * moved or were deleted and how many move broadcasts were sent. Each test builds its tree with
 * file, calls scan, and reads the results with exists, all relative to that root.
 */
package solutions.nsd.cleanstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class Scan_ActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void skipListMatchesTheWholePathAndDotNames() throws Exception {
        // MyMusic and the dot-named folder and file are left alone; only sub/d.jpg moves.
        file("MyMusic/a.jpg");
        file(".hidden/b.jpg");
        file(".c.jpg");
        file("sub/d.jpg");
        file("Media/sub/e.jpg");
        scan(tmp.getRoot());
        assertTrue(exists("MyMusic/a.jpg"));
        assertTrue(exists(".hidden/b.jpg"));
        assertTrue(exists(".c.jpg"));
        assertTrue(exists("Pictures/Pictures/d.jpg"));

        // Scanning Media as the root moves nothing, so the skip also applies to the starting
        // folder.
        assertEquals(0, scan(new File(tmp.getRoot(), "Media")));
        assertTrue(exists("Media/sub/e.jpg"));
    }

    @Test
    public void cacheAndEmptyFoldersGoWhileADotFileKeepsItsFolder() throws Exception {
        file("app_cache/x.dat");
        file("sub/thumbload/y.dat");
        new File(tmp.getRoot(), "sub/empty").mkdirs();
        // keep holds only .nomedia yet survives, so a dot file counts as content for the
        // empty-folder check.
        file("keep/.nomedia");
        scan(tmp.getRoot());
        assertFalse(exists("app_cache"));
        assertFalse(exists("sub/thumbload"));
        assertFalse(exists("sub/empty"));
        assertTrue(exists("keep/.nomedia"));
    }

    @Test
    public void suffixPicksTheFolderAndASecondPassMovesNothing() throws Exception {
        file("in/a.docx");
        file("in/a.doc");
        file("more/a.doc");
        file("in/t.hwt");
        file("in/s.SXW");
        file("in/n.xyz");
        // There are four moves: a.docx, one a.doc, t.hwt and s.SXW, whose upper-case suffix still
        // matches; n.xyz has no target folder.
        assertEquals(4, scan(tmp.getRoot()));
        assertTrue(exists("documents/Docx/a.docx"));
        assertTrue(exists("documents/Doc/a.doc"));
        // Both a.doc files map to documents/Doc/a.doc, so exactly one moves and the other stays;
        // which one depends on the walk order.
        assertTrue(exists("in/a.doc") != exists("more/a.doc"));
        assertTrue(exists("HWThemes/t.hwt"));
        assertTrue(exists("documents/Sxw/s.SXW"));
        assertTrue(exists("in/n.xyz"));

        // Files already in their target folders are not moved again.
        assertEquals(0, scan(tmp.getRoot()));
    }

    /**
     * Runs the service over the folder as the host does and counts the moved broadcasts. The start
     * returns while the scan waits for the lock held here, so the scan is not on the main thread.
     */
    private int scan(File root) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so that only this run's broadcasts are counted.
        app.clearBroadcastIntents();
        ServiceController<Scan_Activity> service = Robolectric.buildService(Scan_Activity.class,
                new Intent().putExtra("path", root.getAbsolutePath())).create();
        synchronized (service.get()) {
            service.startCommand(0, 1);
            // An empty list shows that startCommand returned before the scan did any work, because
            // the scan is blocked on this lock.
            assertTrue(app.getBroadcastIntents().isEmpty());
        }
        Start.waitForStop(Scan_Activity.class);
        int moves = 0;
        for (Intent sent : app.getBroadcastIntents()) {
            // Only broadcasts carrying exactly this value under the package-name key count as
            // moves.
            if ("456456464346543545434867648745645456".equals(sent.getStringExtra("solutions.nsd.cleanstorage"))) {
                moves++;
            }
        }
        return moves;
    }

    private void file(String name) throws IOException {
        File file = new File(tmp.getRoot(), name);
        // createNewFile needs the parent folder to exist, and it leaves an existing file as it is.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private boolean exists(String name) {
        return new File(tmp.getRoot(), name).exists();
    }
}
