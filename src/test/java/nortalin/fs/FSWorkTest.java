/*
 * Exercises the FSWork helpers in e:/fs/ on the emulator's card and compares their results with
 * the host files under Emulator.card. Files are created through FSWork but filled by the host, so
 * sizes and times are checked against what java.io reports. The steps build on each other:
 * data.bin feeds both copies, whole.bin is truncated and renamed, and the folder is emptied at the
 * end.
 */
package nortalin.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Vector;

import nortalin.Emulator;

import org.junit.Test;

/** The file helpers on the card, through the emulator's FileConnection. */
public class FSWorkTest {

    @Test
    public void fileHelpersWorkOnTheCard() throws Exception {
        Emulator.start(true);
        Emulator.waitFor("Меню");
        File folder = new File(Emulator.card, "fs");
        byte[] data = new byte[1000];
        // Bytes 0 to 999, cast to byte, so the pattern repeats every 256 bytes and a copy that
        // drops or reorders a chunk fails the comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;

        FSWork.mkdir("e:/fs/");
        FSWork.newFile("e:/fs/data.bin");
        assertTrue(FSWork.exists("e:/fs/data.bin"));
        assertFalse(FSWork.exists("e:/fs/none.bin"));
        Files.write(new File(folder, "data.bin").toPath(), data);
        assertEquals(1000, FSWork.fileSize("e:/fs/data.bin"));
        assertEquals(new File(folder, "data.bin").lastModified(), FSWork.fileTime("e:/fs/data.bin"));

        // Copied in chunks of 512, the last one short, and whole.
        FSWork.copy("e:/fs/data.bin", "e:/fs/chunks.bin", 512);
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "chunks.bin").toPath()));
        FSWork.copy("e:/fs/data.bin", "e:/fs/whole.bin");
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "whole.bin").toPath()));

        FSWork.truncate("e:/fs/whole.bin", 10);
        assertEquals(10, FSWork.fileSize("e:/fs/whole.bin"));
        FSWork.rename("e:/fs/whole.bin", "ten.bin");
        assertFalse(FSWork.exists("e:/fs/whole.bin"));
        assertEquals(10, FSWork.fileSize("e:/fs/ten.bin"));

        // Attributes: a folder, a hidden file, and read-only set. (The emulator makes a file read-only
        // whenever it sets readable or writable, so clearing cannot be seen here.)
        new File(folder, ".hidden").createNewFile();
        // The attributes are compared with equals, so the folder may report only DIR and the
        // dot-named file only H.
        assertEquals(FSWork.DIR, FSWork.getAttrib("e:/fs/"));
        assertEquals(FSWork.H, FSWork.getAttrib("e:/fs/.hidden"));
        FSWork.setAttrib("e:/fs/ten.bin", FSWork.RO);
        assertFalse(Files.getPosixFilePermissions(new File(folder, "ten.bin").toPath()).contains(PosixFilePermission.OWNER_WRITE));

        // The third argument decides whether hidden entries are listed; .hidden appears only with
        // true.
        Vector visible = FSWork.dir("e:/fs/", "*", false);
        Vector all = FSWork.dir("e:/fs/", "*", true);
        assertEquals(Arrays.asList("chunks.bin", "data.bin", "ten.bin"), sorted(visible));
        assertEquals(Arrays.asList(".hidden", "chunks.bin", "data.bin", "ten.bin"), sorted(all));
        // A missing folder gives null rather than an empty Vector.
        assertEquals(null, FSWork.dir("e:/none/", "*", true));

        FSWork.delete("e:/fs/ten.bin", true);
        assertFalse(FSWork.exists("e:/fs/ten.bin"));
        FSWork.erase("e:/fs/");
        // The folder itself must remain after erase, or list() would give null here instead of an
        // empty array.
        assertEquals(0, folder.list().length);

        assertTrue(FSWork.isM2ok());
        // Only e: exists under the emulator's filesystem folder, so it is the only root.
        assertEquals(Arrays.asList("e:/"), FSWork.getRoots());
    }

    /**
     * Sorts the names so the comparison does not depend on the order in which dir lists entries.
     */
    private static java.util.List<Object> sorted(Vector entries) {
        Object[] names = entries.toArray();
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
