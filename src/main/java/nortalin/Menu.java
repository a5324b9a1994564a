/*
 * Builds the main menu as an implicit list of seven entries with icons and routes a selection by
 * its position to creating a theme, the file browser, reopening the last theme, settings, the log,
 * help or exit. load must run before show, because it stores the Display that show uses and
 * attaches the listener. It also loads the About and Article screens and hands the menu list to
 * Article.load.
 */
package nortalin;

import nortalin.fs.Browser;
import nortalin.fs.FSWork;
import nortalin.help.About;
import nortalin.help.Article;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import other.Config;

public class Menu implements CommandListener {
    private static List menuList = new List("Меню", List.IMPLICIT);
    private static Display display;

    public static void load(Display disp){
        display = disp;
        // If an image fails to load, the catch leaves that slot and every later one null, and
        // List.append accepts a null image, so those entries appear without icons.
        Image[] icons = new Image[7];
        try{
            icons[0] = Image.createImage("/new.png");
            icons[1] = Image.createImage("/open.png");
            icons[2] = Image.createImage("/last.png");
            icons[3] = Image.createImage("/config.png");
            icons[4] = Image.createImage("/log.png");
            icons[5] = Image.createImage("/help.png");
            icons[6] = Image.createImage("/exit.png");
        }catch (Exception ignored){}
        menuList.append("Создать", icons[0]);
        menuList.append("Открыть...", icons[1]);
        menuList.append("Открыть последнюю тему", icons[2]);
        menuList.append("Настройки", icons[3]);
        menuList.append("Журнал", icons[4]);
        menuList.append("Справка", icons[5]);
        menuList.append("Выход", icons[6]);
        // commandAction ignores which command arrived and reads only the selected index, so the
        // append order above fixes the meaning of each case below.
        menuList.setCommandListener(new Menu());
        About.load(display);
        Article.load(display, menuList);
    }

    public static void show(){display.setCurrent(menuList);}

    public void commandAction(Command c, Displayable s) {
        int i = menuList.getSelectedIndex();
        switch (i){
            case 0: //Create
                TEA2M.loadTheme("m:/NewTheme.thm",true);
                return;

            case 1: //Open
                Browser.selectTheme(menuList);
                return;

            // "@" counts as no recorded theme; when it is "@" or the file is missing, nothing
            // happens and the menu stays shown.
            case 2: //OpenLast
                if (!Config.lastOpened.equals("@"))
                    if (FSWork.exists(Config.lastOpened))
                        TEA2M.loadTheme(Config.lastOpened, false);
                return;
            case 3: //Configuration
                Config.show();
                return;
            case 4: //Log
                TEA2M.showLog(menuList);
                return;
            case 5: //Help
                Article.showList();
                return;
            case 6: //Exit
                TEA2M.exit();
        }
    }
}
