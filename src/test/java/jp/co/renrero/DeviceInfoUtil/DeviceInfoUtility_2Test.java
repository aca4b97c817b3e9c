/*
 * Runs the DeviceInfoUtility_2 object from GetInstance against Robolectric's emulated Android and
 * a fresh JUnit temporary folder for each test. setUp points the object's key-chain store at a
 * "store" folder under that root, so the key-chain calls in each test write there. The tests cover
 * directories, file writes and reads, key-value pairs, external storage, mount points and ringer
 * mode.
 */
package jp.co.renrero.DeviceInfoUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import java.io.File;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtility_2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DeviceInfoUtility_2 util;
    private String root;

    @Before
    public void setUp() {
        util = DeviceInfoUtility_2.GetInstance();
        root = tmp.getRoot().getPath();
        // FileInit runs before every test because the object comes from GetInstance, so it must be
        // pointed at that test's new temporary root.
        util.FileInit("keychain", root + "/store");
    }

    @Test
    public void createAndDeleteDir() {
        String dir = root + "/dir";
        assertTrue(util.CreateDir(dir));
        assertTrue(new File(dir).isDirectory());
        // A second call on an existing directory still returns true, but a path whose parent is
        // missing must fail.
        assertTrue(util.CreateDir(dir));
        assertFalse(util.CreateDir(root + "/missing/child"));
        assertTrue(util.DeleteDir(dir));
        assertFalse(new File(dir).exists());
        assertFalse(util.DeleteDir(dir));
    }

    @Test
    public void writeAppendsAndReadJoinsTheGivenFile() {
        String a = root + "/a.txt";
        String b = root + "/b.txt";
        util.WriteData(a, "one\n");
        util.WriteData(a, "two");
        util.WriteData(b, "other");
        // The newline written with "one" is not in the result, so ReadData is expected to join
        // lines with no separator, and nothing from b.txt may appear.
        assertEquals("onetwo", util.ReadData(a));
        assertNull(util.ReadData(root + "/none.txt"));
    }

    @Test
    public void saveKeyChainItemsWritesEachPair() {
        String path = root + "/items.txt";
        Hashtable<String, String> items = new Hashtable<String, String>();
        items.put("a", "1");
        items.put("b", "2");
        util.SaveKeyChainItems(path, items);
        // The empty table must leave the file unchanged, and the length check (8 characters for
        // "a:1,b:2,") rules out duplicates while allowing either hash order.
        util.SaveKeyChainItems(path, new Hashtable<String, String>());
        String saved = util.ReadData(path);
        assertEquals("a:1,b:2,".length(), saved.length());
        assertTrue(saved.contains("a:1,"));
        assertTrue(saved.contains("b:2,"));
    }

    @Test
    public void keyChainStoreSetsReadsAndDeletes() {
        util.SetKeyChainItem("user", "alice");
        util.SetKeyChainItem("token", "t1");
        // A second set on the same key overwrites it, so "t2" is read back.
        util.SetKeyChainItem("token", "t2");
        assertTrue(new File(root + "/store/keychain.xml").isFile());
        assertEquals("alice", util.GetKeyChainItem("user"));
        assertEquals("t2", util.GetKeyChainItem("token"));
        assertNull(util.GetKeyChainItem("missing"));
        util.DeleteKeyChainItem("token");
        assertNull(util.GetKeyChainItem("token"));
        assertEquals("alice", util.GetKeyChainItem("user"));
    }

    @Test
    public void externalStorage() {
        assertEquals(Environment.getExternalStorageDirectory().getPath(), util.GetExDirPath());
        assertEquals(Environment.getExternalStorageState(), util.GetExStorageState());
        // The expected result is a one-element array holding an empty string, not an empty array.
        assertArrayEquals(new String[] { "" }, util.GetExStoragePaths());
    }

    @Test
    public void isMountedLooksUpProcMounts() {
        // Expects /proc to be found as a mount point, which holds on a Linux host where
        // /proc/mounts lists it.
        assertTrue(util.isMounted("/proc"));
        assertFalse(util.isMounted("/no/such/mount/point"));
    }

    @Test
    public void silentModeCountsSilentAndVibrate() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(util.IsSilentMode(context));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(util.IsSilentMode(context));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Vibrate counts as silent too, and only normal ringing gives false.
        assertTrue(util.IsSilentMode(context));
    }
}
