/*
 * Walks the help from the menu: the section list, one article, About and the changelog reached
 * from it. It then presses Back step by step and expects each press to land on the screen it came
 * from, ending at the menu.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import nortalin.help.About;
import nortalin.theme.controls.Manager;

import org.junit.Test;

/** Help: the sections, an article, About and its changelog. */
public class HelpTest {

    @Test
    public void helpListsWholeTitlesAndShowsArticlesAboutAndTheChangelog() throws Exception {
        Emulator.start(true);
        Emulator.waitFor("Меню");
        Emulator.choose("Справка");
        List sections = (List) Emulator.waitFor("Разделы");
        // The section names must appear whole, with their numbering, in this order.
        assertEquals("О программе|1. Начало работы|2. Экраны и цвета|3. Картинки|4. Сохранение|5. Настройки и журнал",
                Emulator.entries(sections));

        Emulator.choose("3. Картинки");
        Form article = (Form) Emulator.waitFor("Картинки");
        assertTrue(Emulator.text(article), Emulator.text(article).startsWith("Чтобы задать картинку"));
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Разделы");

        Emulator.choose("О программе");
        Form about = (Form) Emulator.waitFor("О программе");
        // The About text must begin with the version line, and it must hold the changes heading
        // followed by the first change; on failure the whole form text is printed.
        assertTrue(Emulator.text(about), Emulator.text(about).startsWith("TEA2 v.2.1.0(стабильная) от 17.12.2026\n"));
        assertTrue(Emulator.text(about), Emulator.text(about).contains("Изменения:\nСоздание, открытие и сохранение тем"));
        // The changelog link is an item command, so it goes to the item's own listener and not to
        // the screen's.
        Emulator.press(Emulator.item(about, "предыдущие версии..."), About.open);
        Form changelog = (Form) Emulator.waitFor("История изменений");
        assertEquals("2.1.0\nПервый выпуск.\n\n", Emulator.text(changelog));
        Emulator.press(Manager.cBack);
        Emulator.waitFor("О программе");
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Разделы");
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Меню");
    }
}
