/*
 * Edits one theme color: it reads the value stored under "key Color", shows it as a swatch with a
 * hex label in an ImageItem, and opens ColorSelect on Change. save writes the color back. Any
 * other command clears the color to -1, and save then removes the entry.
 */
package nortalin.theme.controls;

import nortalin.TEA2M;
import nortalin.theme.XML;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import other.Config;

public class ColorControl implements ItemCommandListener
{
	/**
	 * color может принимать значения -1 - не определён,
	 * 0xAARRGGBB / 0xRRGGBB - цвет в к-ром show решит, убрать ли альфу
	 */
	public int color;

	public boolean isAC;
	/**
	 * This is captured when the object is built, so dForm must point at the target form before the
	 * constructor runs.
	 */
	public Form parent = dForm;
	public ImageItem ii;
	public String caption, key;
	public Image image;
	private Graphics g;

	public static Form dForm;	//говорит, где отображать ColorControl.
	//Менять перед каждым новым диспли из которого будет вызываться ColorControl

	public void destroy()
	{
		image = null;
		caption = null;
		g = null;
		ii = null;
		parent = null;
		key = null;
	}

	public ColorControl(String caption, String key)
	{
		this.key = key;

		String colorStr = XML.get(this.key, 1);
		if (colorStr.equals(""))
		{
			color = -1;
		}
		else
		{
			// Drops the two-character prefix, such as "0x". "0xFF102030" leaves eight digits, so
			// isAC is set and the int keeps the alpha byte in its top bits.
			colorStr = colorStr.substring(2);
			try
			{
				color = (int) Long.parseLong(colorStr, 16);
				isAC = colorStr.length() == 8;
			}
			catch (Exception e)
			{
				color = -1;
				TEA2M.prt("Ошибка чтения цвета элемента " + key + ": \"" + colorStr + "\"");
			}
		}

		// With English on, the key itself becomes the caption, so "Status_bar" shows as "Status
		// bar".
		if (Config.lng_en) this.caption = this.key.replace('_', ' ');
		else this.caption = caption;

		StringBuffer label = new StringBuffer( this.caption );

		if (color == -1) label.append(" (не определён)");
		else label.append( " (0x" + ColorSelect.toHex(color, isAC) + ")");

		ii = new ImageItem(label.toString(), null, Item.LAYOUT_CENTER, null);

		image = Image.createImage(48, 12);
		g = image.getGraphics();

		refresh();

		ii.setItemCommandListener(this);
		ii.addCommand(Manager.cChange);
		ii.addCommand(ImageControl.remove);
		parent.append(ii);
	}


	public void refresh()
	{
		g.setColor( (color == -1) ? 0x000000 : color);
		if (isAC)
		{
			g.fillRect(1, 1, 46, 10);
			// Graphics.setColor(int) ignores the top byte, so alpha is shown instead as a gray
			// left half whose level equals the alpha byte.
			g.setColor(color >>> 24, color >>> 24, color >>> 24);
			g.fillRect(1, 1, 23, 10);
		}
		else
		{
			g.fillRect(1, 1, 46, 10);
		}
		g.setColor(0xFFFFFF);
		g.drawRect(0, 0, 47, 11);

		ii.setImage(image);

		StringBuffer label = new StringBuffer( caption );

		if (color == -1) label.append(" (не определён)");
		else label.append( " (0x" + ColorSelect.toHex(color, isAC) + ")");

		ii.setLabel(label.toString());
	}

	public void save()
	{
		XML.set(key, color == -1 ? "" : "0x" + ColorSelect.toHex(color, isAC), 1);
	}

	public void commandAction(Command command, Item item)
	{
		if (command == Manager.cChange)
		{
			ColorSelect.show(this, parent);
		}
		else
		{
			if (color != -1)
			{
				color = -1;
				refresh();
				save();
			}
		}
	}
}
