/*
 * Checks that XmlManager stores key-chain items in an XML file named by SetFileName and
 * SetFilePath. The tests cover markup characters in values, resetting an empty value, values kept
 * out of the log, and null results when no file is set.
 */
package jp.co.renrero.XmlUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XmlManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void markupInAValueReadsBackUnchanged() throws Exception {
        XmlManager manager = new XmlManager();
        manager.SetFileName("keys");
        manager.SetFilePath(tmp.getRoot().getPath());
        // The value holds <, > and &, which must be escaped on write and restored on read.
        manager.SetKeyChainItem("token", "<a> & <b>");
        manager.ShowXML();
        assertEquals("<a> & <b>", manager.GetKeyChainItem("token"));
    }

    @Test
    public void anEmptyValueCanBeSetAgainAndValuesStayOutOfTheLog() {
        XmlManager manager = new XmlManager();
        manager.SetFileName("keys");
        manager.SetFilePath(tmp.getRoot().getPath());
        manager.SetKeyChainItem("token", "");
        manager.SetKeyChainItem("token", "secret-value");
        manager.ShowXML();
        assertEquals("secret-value", manager.GetKeyChainItem("token"));
        // ShadowLog holds the android.util.Log calls made during the test, so this loop checks
        // that the value never reached the log.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("secret-value"));
        }
    }

    @Test
    public void withoutFileNameOrPathNothingIsRead() {
        XmlManager manager = new XmlManager();
        assertNull(manager.CreateXMLFile());
        assertNull(manager.GetKeyChainItem("token"));
    }
}
