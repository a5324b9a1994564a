/*
 * Carries a file chosen in the browser into the theme. openFM remembers the ImageControl being
 * edited and opens the browser. select must follow it: it copies the file into the theme folder
 * when needed, stores the file's name under the control's key and refreshes the control.
 */
package nortalin.theme.controls;

import nortalin.TEA2M;
import nortalin.fs.Browser;
import nortalin.fs.FSWork;
import nortalin.theme.XML;

import java.util.Random;

public class ImageSelect {

  public static ImageControl ic;

  public static void openFM(ImageControl control, boolean isStandby) {
    ic = control;
    Browser.selectImage(isStandby, ic.parent);
  }

  public static boolean isUsed(String s) {// returns true if file used in theme, false if not
    return XML.entries.contains(s);
  }

  public static void select(String name) {
    TEA2M.showLog(ic.parent);
    String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    // For "e:/pics/a.jpeg" this gives path "e:/pics/", name "a", and ext "jpg" after the jpeg
    // rename.
    String newName = name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf('.'));
    String path = name.substring(0, name.lastIndexOf('/') + 1);
    if(!path.equalsIgnoreCase(XML.path)){// file lies outside the theme folder, so copy it there
    	if (ext.equals("jpeg")) {
            ext = "jpg";
          }
        if (FSWork.exists(XML.path + newName + "." + ext)) newName += Integer.toString(new Random().nextInt());
        FSWork.copy(name, XML.path + newName + "." + ext);
    }
    String oldfile = XML.get(ic.key, 2);
    XML.set(ic.key, newName + "." + ext, 2);
    if (!isUsed(oldfile)) FSWork.delete(XML.path + oldfile, true);
    ic.refresh();
    System.gc();
    TEA2M.display.setCurrent(ic.parent);
  }

}
