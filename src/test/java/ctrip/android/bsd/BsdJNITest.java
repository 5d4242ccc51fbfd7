package ctrip.android.bsd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** bspatch as app update (new file) and H5 package install (patch in place) call it, and a broken patch. */
@RunWith(RobolectricTestRunner.class)
public class BsdJNITest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File write(String name, byte[] bytes) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void patchesToNewFileAndInPlaceAndRefusesBrokenPatch() throws Exception {
        byte[] oldBytes = "<html><body>home v1: 10 tours, 3 cities</body></html>".getBytes(StandardCharsets.UTF_8);
        byte[] newBytes = "<html><body>home v2: 12 tours, 3 cities, 1 new guide</body></html>".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(oldBytes, newBytes, patch);
        File old = write("index.html", oldBytes);
        File diff = write("index.html.diff", patch.toByteArray());

        File out = new File(dir.getRoot(), "new.html");
        assertEquals(0, BsdJNI.bspatch(old.getPath(), out.getPath(), diff.getPath()));
        assertArrayEquals(newBytes, Files.readAllBytes(out.toPath()));

        assertEquals(0, BsdJNI.bspatch(old.getPath(), old.getPath(), diff.getPath()));
        assertArrayEquals(newBytes, Files.readAllBytes(old.toPath()));

        File broken = write("broken.diff", "not a patch".getBytes(StandardCharsets.UTF_8));
        assertEquals(-1, BsdJNI.bspatch(out.getPath(), out.getPath(), broken.getPath()));
        assertArrayEquals(newBytes, Files.readAllBytes(out.toPath()));
    }
}
