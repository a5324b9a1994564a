/*
 * Builds one form row for an image-valued theme key. The constructor takes the file name that
 * XML.get returns for the key, relative to XML.path, and loads that picture, or a bundled picture
 * for swf files. Pictures 121 pixels or wider are scaled to a thumbnail, and an ImageItem labelled
 * with the picture's size and format is appended to the static dForm. refresh repeats the loading
 * after ImageSelect stores a new file, and commandAction either starts that selection or clears
 * the key and deletes the file. dForm must be set before construction, since the constructor
 * appends to it.
 */
package nortalin.theme.controls;

import nortalin.fs.FSWork;
import nortalin.theme.XML;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import other.Config;

public class ImageControl implements ItemCommandListener {

  public Form parent;
  public ImageItem ii;
  /**
   * Image shown in the item: the original when it is under 121 pixels wide, otherwise a scaled
   * copy; null when no image is present.
   */
  public Image thumb;
  public String name, key, ext, size;
  /**
   * True only while a decoded image is shown; the remove command does nothing while it is false.
   */
  public boolean imgPresent;

  static public Command remove = new Command("Убрать", Command.SCREEN, 1);
  public static Form dForm;

  public ImageControl(String s, String key){
    if(Config.lng_en) name = key.replace('_',' ');
    else name = s;
    this.key = key;
    String t = XML.get(key, 2);
    // An empty stored value means the key has no image, so no file is opened and ext and size stay
    // null.
    if (t.equals("")) {
      ii = new ImageItem(name + ": отсутствует", null, Item.LAYOUT_DEFAULT, null);
    } else {
      Image img = null;
      ext = t.substring(t.lastIndexOf('.') + 1);
      try {
        // swf files cannot be decoded as images, so a bundled picture is shown for them instead.
        if (ext.equals("swf")) {
          img = Image.createImage("/nt_swf.png");
        } else {
          FileConnection fc = FSWork.getFC(XML.path + t);
          InputStream is = fc.openInputStream();
          img = Image.createImage(is);
          is.close();
          fc.close();
        }
      } catch (IOException e) {
      }
      if (img == null) {
        ii = new ImageItem(name + ": отсутствует", null, Item.LAYOUT_DEFAULT, null);
      } else {
        // Rounds the byte count to the nearest kilobyte: 1535 bytes gives 2047/1024 = 1, and 1536
        // gives 2048/1024 = 2.
        size = Long.toString((FSWork.fileSize(XML.path + t) + 512) / 1024);
        if (img.getWidth() < 121) {
        	thumb = img;
        }else thumb = resize(img, 120, img.getHeight()*120/img.getWidth());
        imgPresent = true;
        StringBuffer sb = new StringBuffer(name);
        sb.append("(");
        sb.append(Integer.toString(img.getWidth()));
        sb.append("x");
        sb.append(Integer.toString(img.getHeight()));
        sb.append("): ");
        sb.append(ext);
        sb.append(" ");
        sb.append(size);
        sb.append(" Кб");
        ii = new ImageItem(sb.toString(), thumb, Item.LAYOUT_DEFAULT, null);
      }
    }
    parent = dForm;
    ii.addCommand(Manager.cChange);
    ii.addCommand(remove);
    ii.setItemCommandListener(this);
    parent.append(ii);
  }

  public void destroy() {
	ii = null;
	parent = null;
	name = null;
	key = null;
	ext = null;
	size = null;
	thumb = null;
  }

  public void refresh() {
    Image img = null;
    String t = XML.get(key, 2);
    ext = t.substring(t.lastIndexOf('.') + 1);
    try {
      if (ext.equals("swf")) {
        img = Image.createImage("/nt_swf.png");
      } else {
        FileConnection fc = FSWork.getFC(XML.path + t);
        InputStream is = fc.openInputStream();
        img = Image.createImage(is);
        is.close();
        fc.close();
      }
    } catch (IOException e) {
    }
    // A file that cannot be read or decoded shows the slot as absent, as the constructor does.
    if (img == null) {
      imgPresent = false;
      ii.setImage(null);
      ii.setLabel(name + ": отсутствует");
      return;
    }
    size = Long.toString((FSWork.fileSize(XML.path + t) + 512) / 1024);
    if (img.getWidth() < 121) {
          this.thumb = img;
        }
    else this.thumb = resize(img, 120, img.getHeight() * 120 / img.getWidth());
    imgPresent = true;
    StringBuffer sb = new StringBuffer(name);
    sb.append("(");
    sb.append(Integer.toString(img.getWidth()));
    sb.append("x");
    sb.append(Integer.toString(img.getHeight()));
    sb.append("): ");
    sb.append(ext);
    sb.append(" ");
    sb.append(size);
    sb.append(" Кб");
    ii.setLabel(sb.toString());
    ii.setImage(thumb);
  }

  public void commandAction(Command c, Item i) {
	
	if (c == Manager.cChange) {
		
		// The Standby key passes a flag on to the file browser; ImageSelect later stores the
		// chosen file and calls refresh.
		ImageSelect.openFM(this, key.equals("Standby"));
		
	}	
	
    if (c == remove) {
      if (imgPresent) {
        imgPresent = false;
        ii.setImage(null);
        ii.setLabel(name + ": отсутствует");
        String oldfile = XML.get(key, 2);
        // The key is cleared before isUsed is checked, so this key's own entry no longer counts
        // and the file is deleted only when no other entry refers to it.
        XML.set(key, "", 2);
        if (!ImageSelect.isUsed(oldfile)) {
        	
          FSWork.delete(XML.path + oldfile, true);
         
        }
      }
    }
    
  }

  // nearest-neighbour scaling to (|width|+1) x (|height|+1)
  public static Image resize(Image image, int width, int height) {

    if (width < 0) {
      width = -width;
    }
    if (height < 0) {
      height = -height;
    }
    width++;
    height++;

    int[] data = new int[image.getWidth() * image.getHeight()];
    image.getRGB(data, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    int w = image.getWidth();
    int h = image.getHeight();

    int ww = width;
    int hh = height;
    int[] dd = new int[ww * hh];

    for (int yy = 0; yy < hh; yy++) {
      // Maps each destination row to a source row by integer scaling; because yy < hh, dyy stays
      // below h. With h = 320 and hh = 161, the last row yy = 160 reads source row 318.
      int dyy = yy * h / hh;
      for (int xx = 0; xx < ww; xx++) {
        int dxx = xx * w / ww;
        dd[(ww * yy) + xx] = data[(w * dyy) + dxx];
      }
    }

    // The alpha flag keeps the transparent pixels of the source.
    return Image.createRGBImage(dd, width, height, true);

  }

}
