/*
 * Serves as the MIDlet entry point and the static hub other classes call. startApp builds the log
 * form, registers a Responder when CHAPI is reported, loads the config, and then, if a CHAPI
 * request is pending or the card check passes, loads the browser, menu, updater and control
 * manager. loadTheme clears a temp folder, either unpacks the chosen file with Tar or writes the
 * bundled new-theme XML, then parses it and loads the controls; saveTheme assembles the XML and
 * packs it back. prt appends lines to the log that the load, save and startup steps report into.
 */
package nortalin;

import nortalin.fs.Browser;
import nortalin.fs.FSWork;
import nortalin.fs.Tar;
import nortalin.help.Updater;
import nortalin.theme.XML;
import nortalin.theme.controls.ColorSelect;
import nortalin.theme.controls.Manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import other.Config;
import other.Responder;

/**
 * Everything is static, and midlet is set in startApp, so exit() and prt() work only after startup.
 * prt needs logForm, which is also created there.
 */
public class TEA2M extends MIDlet implements CommandListener{
    public static Command exitCommand;
    public static final Command 
            close = new Command("Закрыть", Command.EXIT, 0),
            cSave = new Command("Сохранить", Command.OK, 0),
            cClear = new Command("Очистить", Command.HELP, 0);
    public static final Font sFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Display display;
    private static Form logForm;
    private static Displayable backScreen;
    public static MIDlet midlet;
    public static boolean chapiRequest;
    public static String appVer = "";
    private static boolean started = false;

    /**
     * Runs before startApp, so display is ready early, but midlet and logForm are still unset
     * here.
     */
    public TEA2M() {
        appVer = getAppProperty("MIDlet-Version") + appVer;
        display = Display.getDisplay(this);
        exitCommand = new Command("Выход", Command.EXIT, 0);
    }
    
    public static void exit(){
        midlet.notifyDestroyed();
    }

    /**
     * Each message becomes its own StringItem ending in "\n" in the small font; when the log is
     * visible, the display moves to the new line.
     */
    public static void prt(String s){
        StringItem a = new StringItem(null, s+"\n");
        a.setFont(sFont);
        logForm.append(a);
        if (logForm.isShown()) display.setCurrentItem(a);
    }

    /**
     * A null back screen makes the Close command exit the MIDlet instead of returning anywhere.
     */
    public static void showLog(Displayable back){
        backScreen = back;
        display.setCurrent(logForm);
    }

    public static void loadTheme(String thname, boolean isNew) {
        try {
            long startTime = System.currentTimeMillis();
            showLog(null);
            if (!isNew) {
                if (chapiRequest) thname = thname.substring(thname.indexOf("//") + 3);
                // Recorded before the existence check, so a missing file still becomes the last
                // opened theme.
                Config.setLastOpened(thname);

                prt("Открытие \""+thname+"\"");
                if (!FSWork.exists(thname)) {
                    prt("Файл "+thname+" не найден");
                    return;
                }
                prt("Подготовка...");
                XML.prepare(Config.temp_path);

                prt("Извлечение...");
                Tar.extract(thname, XML.path);
            } else {
                prt("Создание...");
                XML.prepare(Config.temp_path);
                // For a new theme, Theme.xml in the temp folder is emptied or created and then
                // filled from the bundled resource.
                FileConnection f = FSWork.getFC(XML.path+"Theme.xml");
                if (f.exists()) f.truncate(0);
                else f.create();

                InputStream is = f.getClass().getResourceAsStream("/new_47.xml");
                byte[] buffer = new byte[512];
                OutputStream os = f.openOutputStream();
                // Copied until the stream ends, whatever available() reports.
                for (int len; (len = is.read(buffer)) != -1;) os.write(buffer, 0, len);
                is.close();
                os.close();
                f.close();
            }
            prt("Чтение XML...");
            new XML().parseXML();

            prt ("Обработка элементов...");
            // The name needs a '.' after the last '/', or substring throws and only the error line
            // is logged. For "e:/th/blue.thm": folder = "e:/th/", thmname = "blue".
            String folder = thname.substring(0, thname.lastIndexOf('/') + 1);
            Manager.thmname = thname.substring(thname.lastIndexOf('/') + 1, thname.lastIndexOf('.'));
            // The new-theme name "m:/NewTheme.thm" gives folder "m:/", so its save folder becomes
            // "e:/theme/" and thmname "NewTheme".
            Manager.path = folder.startsWith("m:") ? "e:/theme/" : folder;
            ColorSelect.load(display, Config.c_step);
            Manager.loadControls();

            long estimatedTime = System.currentTimeMillis() - startTime;
            // Integer division truncates, so 1999 ms is logged as "1c".
            prt("Время: " + Long.toString(estimatedTime/1000)+"c");
            // Cleared only when the whole load succeeds; an exception skips this line.
            chapiRequest = false;
            prt("Открытие выполнено");
            freeMem();
            Manager.thmOpened = true;
            display.setCurrent(Manager.screenList);
        }catch (Exception e){
            prt("Ошибка: "+e.getClass().getName());
        }
    }

    /**
     * Collects garbage first so the free figure includes reclaimed memory; both values are whole
     * kilobytes.
     */
    public static void freeMem(){
        System.gc();prt("Память: "+ Long.toString(Runtime.getRuntime().freeMemory()/1024)+"k / "+ Long.toString(Runtime.getRuntime().totalMemory()/1024)+"k");
    }

    public static void saveTheme(String outfile){
        // With the log as its own back screen, Close during a save leaves the log shown.
        showLog(logForm);
        prt("Сборка XML...");
        XML.assemble();
        prt("Упаковка...");
        Tar.archive(outfile, XML.path);
        prt("Сохранение выполнено");
        freeMem();
        display.setCurrent(Manager.screenList);
    }

    public void startApp() {
        // A resume after pauseApp keeps the screens built at the first start and the one shown.
        if (started) return;
        started = true;
        midlet = this;
        // The log form is built before any prt call below, which depends on it.
        logForm = new Form("TEA2 v" + appVer + " log");
        logForm.addCommand(close); logForm.addCommand(cSave); logForm.addCommand(cClear); logForm.setCommandListener(this);
        showLog(logForm);
        prt("Загрузка...");
        try {
            // Catching Throwable also covers errors raised while loading the Responder, not only
            // exceptions.
            if (System.getProperty("microedition.chapi.version") != null)
                new Responder();
        }catch (Throwable e){
            prt("CHAPI error");
        }
        try {
            Config.loadConfig();
            // When chapiRequest is set, startup continues without the card check and the menu is
            // not shown.
            if (chapiRequest || FSWork.isM2ok()) {
                Browser.load(display);
                Menu.load(display);
                Updater.load();
                Manager.preload(display);
                if (!chapiRequest) Menu.show();
            } else prt("Вставьте карту памяти!");
        }catch (Exception e){
            prt("Ошибка: "+e.getClass().getName());
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * The three checks are independent; each command matches at most one of them.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == close){
            if (backScreen!= null) display.setCurrent(backScreen);
            else notifyDestroyed();
        }

        if (c == cSave){
            try {
                // The alert stays up while writing; the display returns to the log on both success
                // and failure.
                display.setCurrent(new Alert(null, "Сохранение",null,null));
                FileConnection fc = FSWork.getFC(Config.temp_path + "log.txt");
                if (fc.exists()) fc.truncate(0);
                else fc.create();
                OutputStream os = fc.openOutputStream();
                // Every item prt adds is a StringItem ending in "\n", so the file gets one line
                // per message, encoded as UTF-8.
                for (int i=0;i<logForm.size();i++) {
                    os.write((((StringItem) logForm.get(i)).getText()).getBytes("UTF-8"));
                }
                os.close();
                fc.close();
                display.setCurrent(logForm);
                // Logged after the file is closed, so this line is not part of the saved file.
                prt("Журнал успешно сохранён в "+Config.temp_path + "log.txt");
            } catch (IOException exp) {
                display.setCurrent(logForm);
                prt ("Ошибка сохранения");
            }
        }

        if (c == cClear){
            // After clearing, the log holds just this one line.
            logForm.deleteAll();
            prt("Журнал очищен");
        }
    }
}
