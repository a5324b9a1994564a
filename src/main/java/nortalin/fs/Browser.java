/*
 * Provides a file picker rooted at e:/ that shows subfolders first and then files chosen by their
 * extension, each group sorted case-insensitively. load must run first to create the list, the
 * icons and the root connection. selectTheme and selectImage reset to the root, record the screen
 * to return to and set the mode. Choosing a folder descends and relists it, ".." or Up moves to
 * the parent, and choosing a file passes its full path to TEA2M.loadTheme or ImageSelect.select.
 * path, ending in '/', and dir, the open connection for it, are shared by all these steps.
 */
package nortalin.fs;

import nortalin.TEA2M;
import nortalin.theme.controls.ImageSelect;
import nortalin.theme.controls.Manager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Browser implements CommandListener {
    private static Image[] icons;
    private static List list;
    private static Command upCommand = new Command("Вверх", Command.OK, 1);
    private static Alert loadingAlert = new Alert(null, "Загрузка...\nПожалуйста, подождите", null, null);
    private static Command alertCommand = new Command("", Command.SCREEN, 0);
    private static Displayable returnTo;
    private static Display display;
    public static String path;
    private static FileConnection dir;
    private static boolean themeMode, allowSwf;

    public static void load(Display disp){
        display = disp;
        // Adding a command removes the alert's default dismiss command, so with no timeout it
        // stays until fillList switches to the list.
        loadingAlert.setTimeout(Alert.FOREVER);
        loadingAlert.addCommand(alertCommand);
        try {
            dir = (FileConnection) Connector.open("file:///"+"e:/");
            list = new List("e:/", List.IMPLICIT);
            list.setCommandListener(new Browser());
            list.addCommand(Manager.cBack);
            list.addCommand(upCommand);
            icons = new Image[6];
            icons[0] = Image.createImage("/dir.png");
            icons[1] = Image.createImage("/png.png");
            icons[2] = Image.createImage("/jpg.png");
            icons[3] = Image.createImage("/gif.png");
            icons[4] = Image.createImage("/swf.png");
            icons[5] = Image.createImage("/thm.png");
        }catch (Exception e){
            TEA2M.prt(e.getClass().getName());
        }
    }

    /**
     * Shows the loading alert, opens a connection for each entry to tell folders from files, and
     * appends to the list without clearing it, so callers must call deleteAll first. On an
     * exception the error is logged and the partly filled list is still shown.
     */
    private static void fillList(){
        display.setCurrent(loadingAlert);
        Vector dirVector = new Vector();
        Vector fileVector = new Vector();
        int i = -1;
        try {
            Enumeration e = dir.list();

            while(e.hasMoreElements()){                 
                String name = (String) e.nextElement();
                FileConnection fc = (FileConnection) Connector.open("file:///"+path+name);
                boolean isDir = fc.isDirectory();
                fc.close();
                if (isDir)
                    dirVector.addElement(name);
                else {
                    // Names of four characters or fewer are skipped, and the type is the last
                    // three characters: "a.png" gives "png".
                    if (name.length() > 4){
                        String type = name.substring(name.length() - 3);
                        if (themeMode){
                            if (type.equalsIgnoreCase("thm")) i = 1;
                            else i = -1;
                        }else{
                            if (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("gif") || ((allowSwf) && (type.equalsIgnoreCase("swf")))) i = 1;
                        }
                        if (i == 1) fileVector.addElement(name);
                    }
                }
            }

            // An empty folder shows only "..", except at the root, where the list stays empty.
            if (dirVector.size()+fileVector.size() == 0) {
                if (!path.equals("e:/")) list.append("..", icons[0]);
            } else {
                if (dirVector.size() > 0) {
                    Object[] o = new Object[dirVector.size()];
                    dirVector.copyInto(o);
                    sort(o);
                    for (i=0;i<o.length;i++){
                        String name = (String) o[i];
                        list.append(name, icons[0]);
                    }
                }
                if (fileVector.size() > 0) {
                    Object[] o = new Object[fileVector.size()];
                    fileVector.copyInto(o);
                    sort(o);
                    for (i=0;i<o.length;i++) {
                        String name = (String) o[i];
                        try {
                            // The icon index comes from the text after the last '.', and -1 throws
                            // an index exception; the catch then skips that entry, so files
                            // without a matching icon are left off the list.
                            list.append(name, icons[themeMode?
                                    (name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase("thm") ? 5 : -1)
                                    :
                                    (name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase("png") ? 1 :
                                    (name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase("jpg") ? 2 :
                                    (name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase("gif") ? 3 :
                                    ((allowSwf) && (name.substring(name.lastIndexOf('.') + 1).equalsIgnoreCase("swf")) ? 4 :
                                    -1))))
                            ]);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            display.setCurrent(list);
        } catch (Exception e){
            TEA2M.prt(e.toString());
            display.setCurrent(list);
        }
    }

    /**
     * Sorts in place by comparing every pair and swapping when the lower-cased earlier name is
     * greater, so {"b","A"} becomes {"A","b"}; the cost grows with the square of the count.
     */
    public static void sort(Object[] n_list){
        for (int i = 0; i < n_list.length; i++){
            for (int j = i + 1; j < n_list.length; j++){
                if (((String)n_list[i]).toLowerCase().compareTo(((String)n_list[j]).toLowerCase()) > 0){
                    Object buf = n_list[i];
                    n_list[i] = n_list[j];
                    n_list[j] = buf;
                }
            }
        }
    }

    public static void selectTheme(Displayable back){
        try {
            path = "e:/";
            // The previous connection is closed before the root is reopened, so only one directory
            // connection stays open.
            if (dir.isOpen()) dir.close();
            dir = (FileConnection) Connector.open("file:///"+"e:/");
            returnTo = back;
            themeMode = true;
            list.setTitle("e:/");
            list.deleteAll();
            fillList();
        } catch (IOException e) {
            TEA2M.prt("IO err in file browser");
        }
    }

    public static void selectImage(boolean allowSWF, Displayable back){
        try {
            path = "e:/";
            if (dir.isOpen()) dir.close();
            dir = (FileConnection) Connector.open("file:///"+"e:/");
            returnTo = back;
            allowSwf = allowSWF;
            themeMode = false;
            list.setTitle("e:/");
            list.deleteAll();
            fillList();
        } catch (Exception e) {
        }
    }


    public void commandAction(Command c, Displayable d) {
        // An implicit list's selection arrives as List.SELECT_COMMAND, whose type is SCREEN; Up is
        // of type OK and is handled below.
        if(c.getCommandType() == Command.SCREEN){
            try {
                // ".." reuses the Up handling and returns so the entry is not opened as a file.
                if (list.getString(list.getSelectedIndex()).equals("..")) {commandAction(upCommand, list); return;}
                FileConnection fc = (FileConnection) Connector.open("file:///"+path+list.getString(list.getSelectedIndex()));
                if(fc.isDirectory()){
                    // A folder's name ends in '/', so "e:/" plus "th/" gives "e:/th/" and path
                    // stays slash-terminated.
                    path += fc.getName();
                    fc.close();
                    dir.close();
                    dir = (FileConnection) Connector.open("file:///"+path);
                    list.setTitle(dir.getName());
                    list.deleteAll();
                    fillList();
                    // The list is still empty only if fillList failed before appending, so ".." is
                    // added to allow going up.
                    if (list.size() == 0) 
                        list.append("..", icons[0]);
                } else {
                    fc.close();
                    // path plus the selected name gives a full path such as "e:/th/blue.thm", the
                    // form loadTheme splits into folder and name.
                    if (themeMode) TEA2M.loadTheme(path +list.getString(list.getSelectedIndex()), false);
                    else ImageSelect.select(path +list.getString(list.getSelectedIndex()));
                }
            } catch (Exception e){
            }
        }
        
        if (c == upCommand){
            if (!path.equals("e:/")){
                try {
                    // The parent is the path up to the '/' before its last one.
                    path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
                    dir.close();
                    dir = (FileConnection) Connector.open("file:///"+path);
                    // The root connection has an empty name, so the title falls back to "e:/".
                    list.setTitle(dir.getName().equals("") ? "e:/" : dir.getName());
                    list.deleteAll();
                    fillList();
                } catch (Exception e) {
                }
            }
        }

        if (c == Manager.cBack) {
            // Without a return screen the log is shown with no back screen, so closing it exits
            // the MIDlet.
            if (returnTo == null) TEA2M.showLog(null);
            else display.setCurrent(returnTo);
        }
    }
}
