/*
 * Drives the theme editor on one emulator, started once for the class. The card gets a pictures
 * folder holding one real 30×20 PNG and empty files of other types. Before every test, create()
 * closes whatever is open and makes a new theme, so each test starts from an unedited theme. The
 * tests work through Manager's and ColorSelect's static fields: they pick colours with the gauges,
 * list and clipboard, choose images from the card, and save to a tar that untar() reads back.
 */
package nortalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import nortalin.theme.XML;
import nortalin.theme.controls.AForm;
import nortalin.theme.controls.ColorControl;
import nortalin.theme.controls.ColorSelect;
import nortalin.theme.controls.ImageControl;
import nortalin.theme.controls.Manager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Create a theme, edit its colours, images and other values, save and close it. */
public class ThemeTest {

    /**
     * Runs once for the class. Only sky.png holds image data; the other files are empty, which
     * tests both the listing by file type and a file that fails to load as an image.
     */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start(true);
        File pictures = new File(Emulator.card, "pictures");
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "sky.png"));
        for (String name : new String[] {"sea.jpg", "sun.gif", "wave.swf", "notes.txt"}) {
            new File(pictures, name).createNewFile();
        }
    }

    /** Closes what the last test left open, then creates a new theme from the menu. */
    @Before
    public void create() throws Exception {
        // toMenu closes the theme left by the previous test, confirming the close, before a new
        // one is created.
        Emulator.toMenu();
        Emulator.choose("Создать");
        Emulator.waitFor("Список экранов(4.7)");
    }

    /**
     * Opens a screen from the screen list and returns its form object at the list's selected
     * index, which must match the order of Manager.screens.
     */
    private static AForm screen(String title) throws Exception {
        Emulator.choose(title);
        Emulator.waitFor(title);
        return (AForm) Manager.screens.elementAt(Manager.screenList.getSelectedIndex());
    }

    /** "Изменить" on an image control, then the folder with the test's pictures. */
    private static List pictures(ImageControl control) throws Exception {
        // The change command belongs to the control's item, so it goes through that item's
        // listener; the file browser then opens at the card's root, titled "e:/".
        Emulator.press(control.ii, Manager.cChange);
        Emulator.waitFor("e:/");
        Emulator.choose("pictures/");
        return (List) Emulator.waitFor("pictures/");
    }

    /**
     * Polls for up to about five seconds, since the preview label may change only after setValue
     * has returned.
     */
    private static void waitForPreview(String hex) throws InterruptedException {
        for (int i = 0; i < 100 && !ColorSelect.ii.getLabel().equals("Превью (0x" + hex + ")"); i++) Thread.sleep(50);
        assertEquals("Превью (0x" + hex + ")", ColorSelect.ii.getLabel());
    }

    @Test
    public void createShowsTheScreensAndTheirControls() throws Exception {
        assertEquals("Рабочий стол|Режим ожидания|Заголовок|Софт-клавиши|Всплывающие окна|Звуки и прочее",
                Emulator.entries(Manager.screenList));
        AForm desktop = screen("Рабочий стол");
        // A new theme has neither Desktop colour nor Desktop image set.
        assertEquals("Desktop (не определён)\nDesktop text (не определён)\nDesktop: отсутствует\n",
                Emulator.text(desktop.f));
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Список экранов(4.7)");
    }

    @Test
    public void colourIsSetByGaugesListAndClipboardAndRemoved() throws Exception {
        ColorControl background = (ColorControl) screen("Рабочий стол").cCtls.elementAt(0);
        Emulator.press(background.ii, Manager.cChange);
        Emulator.waitFor("Выбор цвета");
        ColorSelect.gr.setValue(15);
        ColorSelect.gb.setValue(3);
        // The expected values match 17 per gauge unit: red 15 gives 15 × 17 = 255 = 0xFF, blue 3
        // gives 51 = 0x33, and green stays 0.
        waitForPreview("FF0033");
        // Copies the colour into the picker's clipboard for the Paste later in this test.
        Emulator.press(ColorSelect.copy);
        Emulator.press(Manager.cApply);
        Emulator.waitFor("Рабочий стол");
        assertEquals("0xFF0033", XML.get("Desktop", 1));
        assertEquals("Desktop (0xFF0033)", background.ii.getLabel());

        // Translucent: the alpha gauge joins the value.
        Emulator.press(background.ii, Manager.cChange);
        Emulator.waitFor("Выбор цвета");
        // Entry 0 of tr brings the alpha gauge into the value: 8 × 17 = 136 = 0x88, with red set
        // to 0, hence 0x88000033.
        ColorSelect.tr.setSelectedIndex(0, true);
        ColorSelect.ga.setValue(8);
        ColorSelect.gr.setValue(0);
        waitForPreview("000033");
        Emulator.press(Manager.cApply);
        assertEquals("0x88000033", XML.get("Desktop", 1));

        // A standard colour sets the gauges, and Paste brings back the copied one; Back keeps the
        // colour, OK takes it at once.
        Emulator.press(background.ii, Manager.cChange);
        Emulator.waitFor("Выбор цвета");
        // The picker reopens with the stored alpha, 8.
        assertEquals(8, ColorSelect.ga.getValue());
        Emulator.press(ColorSelect.cList);
        Emulator.waitFor("Стандартные");
        // Choosing blue sets red to 0 and blue to 15 on the gauges, but the Back below discards
        // it, so the stored value does not change.
        Emulator.choose("Синий");
        Emulator.waitFor("Выбор цвета");
        assertEquals(0, ColorSelect.gr.getValue());
        assertEquals(15, ColorSelect.gb.getValue());
        Emulator.press(Manager.cBack);
        assertEquals("0x88000033", XML.get("Desktop", 1));
        Emulator.press(background.ii, Manager.cChange);
        Emulator.waitFor("Выбор цвета");
        // Paste restores red 15 and blue 3 from the copy, while alpha stays at 8, so Apply gives
        // 0x88FF0033.
        Emulator.press(ColorSelect.paste);
        assertEquals(15, ColorSelect.gr.getValue());
        assertEquals(3, ColorSelect.gb.getValue());
        Emulator.press(Manager.cApply);
        assertEquals("0x88FF0033", XML.get("Desktop", 1));

        Emulator.press(background.ii, ImageControl.remove);
        // Removing a colour deletes its key from XML.entries rather than storing an empty value.
        assertFalse(XML.entries.containsKey("Desktop Color"));
        assertEquals("Desktop (не определён)", background.ii.getLabel());
    }

    @Test
    public void imageIsChosenFromTheCardCopiedInAndRemoved() throws Exception {
        ImageControl desktop = (ImageControl) screen("Рабочий стол").iCtls.elementAt(0);
        // The desktop image list offers only the image files: wave.swf and notes.txt are not
        // shown.
        assertEquals("sea.jpg|sky.png|sun.gif", Emulator.entries(pictures(desktop)));
        Emulator.choose("sky.png");
        Emulator.waitFor("Рабочий стол");
        assertEquals("sky.png", XML.get("Desktop", 2));
        // The label shows the real PNG's width and height and its size in whole kilobytes, which
        // is 0 for this small file.
        assertEquals("Desktop(30x20): png 0 Кб", desktop.ii.getLabel());
        // Choosing a picture copies it into the temp folder e:/other/TE/, and removing it deletes
        // that copy.
        File copy = new File(Emulator.card, "other/TE/sky.png");
        assertTrue(copy.exists());
        Emulator.press(desktop.ii, ImageControl.remove);
        assertEquals("", XML.get("Desktop", 2));
        assertFalse(copy.exists());

        // A file that is no image leaves the slot shown as absent.
        pictures(desktop);
        Emulator.choose("sea.jpg");
        Emulator.waitFor("Рабочий стол");
        // sea.jpg is empty, so it cannot load as an image: the choice returns to the screen, but
        // the label shows the slot as absent.
        assertEquals("Desktop: отсутствует", desktop.ii.getLabel());

        // Only the standby image takes a Flash file.
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Список экранов(4.7)");
        ImageControl standby = (ImageControl) screen("Режим ожидания").iCtls.elementAt(0);
        // The standby image list also offers the .swf file.
        assertEquals("sea.jpg|sky.png|sun.gif|wave.swf", Emulator.entries(pictures(standby)));
        Emulator.choose("wave.swf");
        Emulator.waitFor("Режим ожидания");
        assertEquals("wave.swf", XML.get("Standby", 2));
    }

    @Test
    public void saveWritesATarWithTheXmlAndImagesAndCloseEmptiesTheTemporaryFolder() throws Exception {
        ImageControl desktop = (ImageControl) screen("Рабочий стол").iCtls.elementAt(0);
        pictures(desktop);
        Emulator.choose("sky.png");
        Emulator.waitFor("Рабочий стол");
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Список экранов(4.7)");

        Emulator.choose("Звуки и прочее");
        // As the XML checks below show, fields 2 and 3 of this form are the author's first name
        // and the ring signal.
        Form other = (Form) Emulator.waitFor("Звуки и прочее");
        ((TextField) other.get(2)).setString("Anna");
        ((TextField) other.get(3)).setString("ring.mp3");
        Emulator.press(Manager.cBack);
        Emulator.waitFor("Список экранов(4.7)");
        Emulator.press(Manager.cSave);
        Form save = (Form) Emulator.waitFor("Сохранение");
        ((TextField) save.get(1)).setString("Spring");
        Emulator.press(Manager.cApply);
        Emulator.waitFor("Список экранов(4.7)");

        Map<String, byte[]> tar = untar(new File(Emulator.card, "theme/Spring.thm"));
        // Only Theme.xml and the copied picture go into the tar; the ring signal is a name in the
        // XML, not a file.
        assertEquals(2, tar.size());
        assertEquals(Files.size(new File(Emulator.card, "pictures/sky.png").toPath()), tar.get("sky.png").length);
        String xml = new String(tar.get("Theme.xml"), "UTF-8");
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\"?>\n"));
        assertTrue(xml, xml.contains("<Sony_Ericsson_theme version=\"4.7\">\n"));
        assertTrue(xml, xml.contains("  <Author_firstname value=\"Anna\"/>\n"));
        assertTrue(xml, xml.contains("  <Desktop_image Source=\"sky.png\"/>\n"));
        assertTrue(xml, xml.contains("  <Ring_signal Source=\"ring.mp3\"/>\n"));

        // Close is sent to Manager directly, with the screen list as its source; the confirmation
        // screen has no title, hence waitFor(null).
        Manager.instance.commandAction(Manager.cClose, Manager.screenList);
        Emulator.waitFor(null);
        Emulator.press(Manager.cYesClose);
        Emulator.waitFor("Меню");
        assertFalse(Manager.thmOpened);
        // Closing empties the temp folder, including the copy of sky.png.
        assertEquals(0, new File(Emulator.card, "other/TE").list().length);
    }

    /** The entries of a tar: 512-byte headers with the name at 0 and the octal size at 124. */
    static Map<String, byte[]> untar(File file) throws Exception {
        byte[] tar = Files.readAllBytes(file.toPath());
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        // Stops at a header that begins with a zero byte, as a tar's end blocks do, or when less
        // than a whole header is left.
        for (int at = 0; at + 512 <= tar.length && tar[at] != 0;) {
            String name = new String(tar, at, 100, "UTF-8").trim();
            // The size field holds 11 octal digits, so it is parsed with radix 8.
            int size = Integer.parseInt(new String(tar, at + 124, 11, "UTF-8").trim(), 8);
            byte[] data = new byte[size];
            System.arraycopy(tar, at + 512, data, 0, size);
            entries.put(name, data);
            // Data is padded to whole 512-byte blocks: 1000 bytes take (1000 + 511) / 512 × 512 =
            // 1024, so the next header starts 1536 bytes further on.
            at += 512 + (size + 511) / 512 * 512;
        }
        return entries;
    }
}
