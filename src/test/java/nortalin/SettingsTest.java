/*
 * Checks the settings form against the record store "TEA2 config". Leaving with Back must keep the
 * old temp path, both in Config and in record 2. Save writes the new path to record 2, and the
 * options and step to record 3. A theme created afterwards must then use the saved folder, show
 * the screen files' captions and move colours in steps of five.
 */
package nortalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import nortalin.theme.XML;
import nortalin.theme.controls.AForm;
import nortalin.theme.controls.ColorSelect;
import nortalin.theme.controls.Manager;

import org.junit.Test;

import other.Config;

/** Settings: Back keeps them, Save stores them in the record store and the program uses them. */
public class SettingsTest {

    /**
     * Opens the store without creating it, so a missing store throws; the record is read raw and
     * the store is closed again.
     */
    private static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("TEA2 config", false);
        byte[] record = store.getRecord(id);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void savedSettingsAreStoredAndUsedAndBackLeavesThemUnchanged() throws Exception {
        Emulator.start(true);
        Emulator.waitFor("Меню");
        Emulator.choose("Настройки");
        Form settings = (Form) Emulator.waitFor("Настройки");
        TextField path = (TextField) settings.get(0);
        ChoiceGroup options = (ChoiceGroup) settings.get(1);
        ChoiceGroup step = (ChoiceGroup) settings.get(2);
        assertEquals("e:/other/TE/", path.getString());

        path.setString("e:/other/Back/");
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Меню");
        // Back must leave both the in-memory path and the stored record at the default folder.
        assertEquals("e:/other/TE/", Config.temp_path);
        assertEquals("e:/other/TE/", new String(record(2)));

        Emulator.choose("Настройки");
        Emulator.waitFor("Настройки");
        path.setString("e:/other/Work/");
        options.setSelectedFlags(new boolean[] {false, true});
        step.setSelectedIndex(2, true);
        Emulator.press(Manager.cSave);
        Emulator.waitFor("Меню");
        assertEquals("e:/other/Work/", new String(record(2)));
        // Record 3 holds three bytes for the option flags and the step choice set above.
        assertArrayEquals(new byte[] {0, 5, 1}, record(3));

        // A new theme goes to the new folder, shows the captions of the screen files and moves
        // colours in steps of 5; the built-in parser reads it.
        Emulator.choose("Создать");
        Emulator.waitFor("Список экранов(4.7)");
        // The new theme's folder comes from the saved path.
        assertEquals("e:/other/Work/", XML.path);
        assertEquals("Фон (не определён)\nТекст (не определён)\nФон: отсутствует\n",
                Emulator.text(((AForm) Manager.screens.elementAt(0)).f));
        // With a step of 5 the red gauge runs to 51, since 51 × 5 = 255.
        assertEquals(51, ColorSelect.gr.getMaxValue());
        assertEquals("4.7", XML.thmver);
    }
}
