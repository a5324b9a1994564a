/*
 * Starts the MIDlet and checks the seven menu entries in order. It then opens Help, and pauses and
 * resumes the MIDlet through the emulator, expecting the help screen to stay shown and the menu to
 * keep all its entries.
 */
package nortalin;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startShowsTheMenuWithItsSevenEntries() throws Exception {
        Emulator.start(true);
        List menu = (List) Emulator.waitFor("Меню");
        assertEquals("Создать|Открыть...|Открыть последнюю тему|Настройки|Журнал|Справка|Выход",
                Emulator.entries(menu));

        // Paused and resumed, the program goes on where it was.
        Emulator.choose("Справка");
        Emulator.waitFor("Разделы");
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        midlet.startApp();
        Emulator.waitFor("Разделы");
        assertEquals(7, menu.size());
    }
}
