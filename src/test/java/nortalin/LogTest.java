/*
 * Creates and closes a theme so that the log holds entries, then opens the log, saves it to the
 * card, clears it and closes it back to the menu.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The log: what the program did, saved to log.txt, cleared, and closed back to the menu. */
public class LogTest {

    @Test
    public void logListsSavesClearsAndCloses() throws Exception {
        Emulator.start(true);
        Emulator.waitFor("Меню");
        Emulator.choose("Создать");
        Emulator.waitFor("Список экранов(4.7)");
        Emulator.toMenu();

        Emulator.choose("Журнал");
        Emulator.waitFor("TEA2 v2.1.0 log");
        String log = Emulator.log();
        assertTrue(log, log.startsWith("Загрузка...\n\n"));
        // Both the creation and the closing of the default theme "NewTheme" must have been logged.
        assertTrue(log, log.contains("Создание...\n\n") && log.contains("Закрытие \"NewTheme\"\n\n"));

        Emulator.press(TEA2M.cSave);
        Emulator.waitForLog("Журнал успешно сохранён в e:/other/TE/log.txt");
        String saved = new String(Files.readAllBytes(new File(Emulator.card, "other/TE/log.txt").toPath()), "UTF-8");
        // On the form each entry is followed by an empty line, while the saved file has single
        // newlines. So the form text, with its doubled newlines made single, must equal the file.
        assertEquals(log.replace("\n\n", "\n"), saved);

        Emulator.press(TEA2M.cClear);
        // After clearing, only the clearing's own entry is left; this is read at once, without
        // waiting.
        assertEquals("Журнал очищен\n\n", Emulator.log());
        Emulator.waitFor("TEA2 v2.1.0 log");
        Emulator.press(TEA2M.close);
        Emulator.waitFor("Меню");
    }
}
