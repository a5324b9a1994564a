/*
 * Hands theme files to the running MIDlet through the content handler registry, as a file manager
 * would, and checks that each one opens in the editor. The first hand-over opens a theme with its
 * Desktop colour. The second must close the open theme before opening the new one, and must keep
 * none of the first theme's values. A missing file only gives a log message. Each step waits on
 * the log or a screen title, so the assertions run only once the MIDlet has shown its result.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

import nortalin.theme.XML;
import nortalin.theme.controls.Manager;

import org.junit.Test;

/** A .thm handed over by the phone's file manager opens in the editor. */
public class ChapiTest {

    /**
     * Sends an open action for the URL under the registry id "file manager", with a null type.
     */
    private static void handOver(String url) throws Exception {
        Registry.getRegistry("file manager").invoke(new Invocation(url, null, "open"));
    }

    @Test
    public void handedOverThemesOpenAndReplaceTheOpenOne() throws Exception {
        // Set before the emulator starts, so the property is already in place when the MIDlet
        // first runs.
        System.setProperty("microedition.chapi.version", "1.0");
        Emulator.start(true);
        Emulator.waitFor("Меню");
        Emulator.theme("theme/first.thm", "<?xml version=\"1.0\"?>\n<Sony_Ericsson_theme version=\"4.7\">\n"
                + "<Desktop Color=\"0x112233\"/>\n</Sony_Ericsson_theme>\n");
        Emulator.theme("theme/second.thm", "<?xml version=\"1.0\"?>\n<Sony_Ericsson_theme version=\"4.7\">\n"
                + "<Title Color=\"0x445566\"/>\n</Sony_Ericsson_theme>\n");

        handOver("file:///e:/theme/first.thm");
        Emulator.waitForLog("Открытие выполнено");
        Emulator.waitFor("Список экранов(4.7)");
        assertTrue(Manager.thmOpened);
        assertEquals("first", Manager.thmname);
        assertEquals("0x112233", XML.get("Desktop", 1));

        handOver("file:///e:/theme/second.thm");
        Emulator.waitForLog("Открытие \"e:/theme/second.thm\"");
        Emulator.waitFor("Список экранов(4.7)");
        String log = Emulator.log();
        int closed = log.indexOf("Закрытие \"first\"");
        // Checks the order in the log: the closing of "first" must be present, and it must come
        // before the opening line of the second theme.
        assertTrue(log, closed >= 0 && closed < log.indexOf("Открытие \"e:/theme/second.thm\""));
        Emulator.waitForLog("Время");
        assertEquals("second", Manager.thmname);
        // An empty string here shows that the second theme kept nothing of the first one's Desktop
        // colour.
        assertEquals("", XML.get("Desktop", 1));
        assertEquals("0x445566", XML.get("Title", 1));

        handOver("file:///e:/theme/missing.thm");
        Emulator.waitForLog("Файл e:/theme/missing.thm не найден");
    }
}
