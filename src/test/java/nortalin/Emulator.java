package nortalin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import nortalin.theme.controls.Manager;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless mode, as the start command does in the window, with
 * a memory card in a temporary user.home, and works its screens as a user would. The emulator's
 * state is static, so one start per JVM: each test class runs in a JVM of its own.
 */
public class Emulator {

    /** The memory card's folder, the root e:/. */
    public static File card;

    public static void start(boolean withCard) throws Exception {
        File home = Files.createTempDirectory("tea2").toFile();
        System.setProperty("user.home", home.getPath());
        File fileSystem = new File(home, ".microemulator/filesystem");
        fileSystem.mkdirs();
        card = new File(fileSystem, "e:");
        if (withCard) {
            new File(card, "other").mkdirs();
            new File(card, "theme").mkdirs();
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "src/main/jad/TEA2.mf",
                "--impl", "org.microemu.cldc.file.FileSystem", "nortalin.TEA2M"});
    }

    /** Closes the open theme, if any, and waits for the menu. */
    public static void toMenu() throws InterruptedException {
        if (Manager.thmOpened) {
            Manager.instance.commandAction(Manager.cClose, Manager.screenList);
            waitFor(null);
            press(Manager.cYesClose);
        }
        waitFor("Меню");
    }

    /** Waits until the log holds this text. */
    public static void waitForLog(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !log().contains(text); i++) Thread.sleep(50);
        if (!log().contains(text)) throw new AssertionError("No \"" + text + "\" in the log:\n" + log());
    }

    /** Writes a theme on the card, a tar made by the host's tar holding Theme.xml and the files. */
    public static File theme(String name, String xml, File... files) throws Exception {
        File folder = Files.createTempDirectory("theme").toFile();
        Files.write(new File(folder, "Theme.xml").toPath(), xml.getBytes("UTF-8"));
        StringBuffer names = new StringBuffer("Theme.xml");
        for (File file : files) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            names.append(' ').append(file.getName());
        }
        File thm = new File(card, name);
        Process tar = new ProcessBuilder(("tar -cf " + thm + " -C " + folder + " " + names).split(" ")).inheritIO().start();
        if (tar.waitFor() != 0) throw new AssertionError("tar failed");
        return thm;
    }

    /** The screen shown once the screen changes asked for so far have landed. */
    public static Displayable current() {
        final CountDownLatch settled = new CountDownLatch(1);
        TEA2M.display.callSerially(new Runnable() {
            public void run() {
                settled.countDown();
            }
        });
        try {
            settled.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Waits until the screen with this title is shown, and returns it. */
    public static Displayable waitFor(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = current();
            if (d != null && (title == null ? d.getTitle() == null : title.equals(d.getTitle()))) return d;
            Thread.sleep(50);
        }
        throw new AssertionError("Screen \"" + title + "\" not shown; shown: "
                + (current() == null ? null : current().getTitle()) + "\nLog:\n" + log());
    }

    /** A soft key on the current screen. */
    public static void press(Command c) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, current());
    }

    /** Chooses the entry of the current list. */
    public static void choose(String entry) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                press(List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError("No entry \"" + entry + "\" in " + entries(list));
    }

    public static String entries(List list) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < list.size(); i++) s.append(i == 0 ? "" : "|").append(list.getString(i));
        return s.toString();
    }

    /** An item command, which goes to the item's own listener. */
    public static void press(Item item, Command c) throws Exception {
        Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
        listener.setAccessible(true);
        ((ItemCommandListener) listener.invoke(item)).commandAction(c, item);
    }

    /** The string item of a form with this text. */
    public static Item item(Form form, String text) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem && text.equals(((StringItem) form.get(i)).getText())) return form.get(i);
        }
        throw new AssertionError("No item \"" + text + "\" in\n" + text(form));
    }

    /** The labels and texts of a form's string items. */
    public static String text(Form form) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item.getLabel() != null) s.append(item.getLabel());
            if (item instanceof StringItem) s.append(((StringItem) item).getText());
            s.append('\n');
        }
        return s.toString();
    }

    /** A private static field of the MIDlet's, such as a command that no test can reach else. */
    public static Object field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String log() {
        return text((Form) field(TEA2M.class, "logForm"));
    }
}
