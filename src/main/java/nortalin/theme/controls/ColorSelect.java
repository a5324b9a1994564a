/*
 * Provides one shared color editing screen whose state lives in static fields. load builds the
 * form with red, green, blue and alpha gauges, a preview, a translucency switch and a list of
 * standard colors. show points the screen at a ColorControl and fills the gauges, refresh
 * recomputes r, g, b and a and redraws the preview, and Apply writes them back into the control.
 * load must run before show, and show before the commands act on cc.
 */
package nortalin.theme.controls;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

public class ColorSelect implements CommandListener
{
	public static Image image;
	private static Graphics previewGraphics;
	public static ImageItem ii;
	public static Form f;
	public static Gauge gr, gg, gb, ga;
	public static int r, g, b, a;
	public static Display disp;
	public static Displayable prevDisp;
	public static ColorControl cc;
	/**
	 * A gauge value v stands for channel v*step, so with 17 each gauge runs 0..15 and 15*17 gives
	 * 255.
	 */
	public static int step = 17;
	/**
	 * Holds RGB only, so paste leaves the alpha gauge as it is.
	 */
	public static int clipboard;
	// Команды
	public static final Command copy		= new Command("Копировать", Command.SCREEN, 1);
	public static final Command paste		= new Command("Вставить", Command.SCREEN, 2);
	public static final Command cList		= new Command("Стандартные", Command.SCREEN, 3);
	// Стандартные цвета
	public static final String[] sColors	= {
							"Чёрный", "Тёмно-красный", "Тёмно-зелёный",
							"Оливковый", "Тёмно-синий", "Фиолетовый",
							"Морской волны", "Тёмно-серый", "Светло-серый",
							"Красный", "Зелёный", "Жёлтый",
							"Синий", "Розовый", "Бирюзовый",
							"Белый"};

	public static final int[] colors = {
							0x00000000, 0x00800000, 0x00008000,
							0x00808000, 0x00000080, 0x00800080,
							0x00008080, 0x00808080, 0x00C0C0C0,
							0x00FF0000, 0x0000FF00, 0x00FFFF00,
							0x000000FF, 0x00FF00FF, 0x0000FFFF,
							0x00FFFFFF};
	
	// Возможность смены альфаканала
	private static final String[] trLabels =
	{
		"Полупрозрачность"
	};
	// Список стандартных цветов
	public static final List list = new List("Стандартные", List.IMPLICIT, sColors, null);
	public static final ChoiceGroup tr = new ChoiceGroup(null, Choice.MULTIPLE, trLabels, null);

	public static void load(Display display, int range)
	{
		disp = display;
		step = range;
		image = Image.createImage( 64, 24 );
		previewGraphics = image.getGraphics();
		ii = new ImageItem("Превью", null, Item.LAYOUT_DEFAULT, "", Item.PLAIN);
		gr = new Gauge("Red", true, 255/step, 0);
		gg = new Gauge("Green:", true, 255/step, 0);
		gb = new Gauge("Blue:", true, 255/step, 0);
		ga = new Gauge("Alpha:", true, 255/step, 0);
		// Clearing the old form matters because tr is static and an LCDUI Item may belong to only
		// one Form at a time.
		if  (f != null) f.deleteAll();
		f = new Form("Выбор цвета");
		f.addCommand(Manager.cBack);
		f.addCommand(Manager.cApply);
		f.addCommand(copy);
		f.addCommand(paste);
		f.addCommand(cList);
		f.setCommandListener(new ColorSelect());
		f.append(gr);
		f.append(gg);
		f.append(gb);
		ii.setImage( image );
		f.append(ii);
		f.append(tr);
		f.append(ga);
		list.setCommandListener(new ColorSelect());
		list.addCommand(Manager.cBack);
	}

	// переводит int в hex с длиной 6 или 8 (в зависимости от альфы)
	public static String toHex(int i, boolean ac)
	{
		StringBuffer s = new StringBuffer( Integer.toHexString(i).toUpperCase() );
		// Pads with leading zeros: for 0xFF00 without alpha, "FF00" becomes "0FF00" and then
		// "00FF00".
		if (s.length() == (ac ? 8 : 6)) return s.toString();
		while (s.insert(0, "0").length() < (ac ? 8 : 6));
		return s.toString();
	}

	public static void show(ColorControl control, Displayable prevDisplay)
	{
		prevDisp = prevDisplay;
		cc = control;
		int c = cc.color == -1 ? 0x00000000 : cc.color;
		// Gauges round down to multiples of step, so with step 17 a channel of 0x80 = 128 shows as
		// 7 and comes back as 119.
		gr.setValue( ((c >> 16) & 0xFF)/step);
		gg.setValue( ((c >> 8) & 0xFF)/step);
		gb.setValue( (c & 0xFF)/step);
		// Without alpha the gauge starts at full, 255/step.
		ga.setValue(  (cc.isAC ? c >>> 24 : 255) /step);
		tr.setSelectedIndex(0, cc.isAC);
		refresh();
		disp.setCurrent(f);
	}

	public static void refresh()
	{
		if (cc == null) return; // если не был загружен цвет
		r = gr.getValue() * step;
		gr.setLabel("Red" + hexLabel(r));
		g = gg.getValue() * step;
		gg.setLabel("Green" + hexLabel(g));
		b = gb.getValue() * step;
		gb.setLabel("Blue" + hexLabel(b));
		a = ga.getValue() * step;
		ga.setLabel("Alpha" + hexLabel(a));
		int c = (r << 16) | (g << 8) | b;
		// Alpha joins the preview only for a control already marked isAC; the tr switch is read
		// only on Apply.
		if (cc.isAC) c = (a << 24) | c;
		previewGraphics.setColor( c );
		previewGraphics.fillRect(0, 0, 63, 23);
		previewGraphics.setColor( 0xFFFFFF );
		previewGraphics.drawRect(0, 0, 63, 23);
		ii.setLabel("Превью (0x" + toHex(c, cc.isAC) + ")");
		ii.setImage(image);
	}

	public static void rfr()
	{
		if (cc == null) return;
		if (gr.getValue() == r/step &&
			gg.getValue() == g/step &&
			gb.getValue() == b/step)
		{
			ga.getValue();
		}
		refresh();
	}
	// лэйбл 0x00 / 255 итд
	private static String hexLabel(int i)
	{
		StringBuffer hex = new StringBuffer().append(" 0x");
		String _hex = Integer.toHexString(i).toUpperCase();
		// For example, 5 gives " 0x05 / 5".
		hex.append(_hex.length() == 1 ? "0" +_hex : _hex );
		hex.append(" / ");
		hex.append(Integer.toString(i));
		return hex.toString();
	}
	
	/**
	 * Two instances are registered, one for the form and one for the list, but all the state they
	 * touch is static, so either can serve.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (d == list)
		{
			{
				if (c != Manager.cBack)
				{
					// Only RGB is replaced, so olive 0x808000 with step 17 becomes 0x777700.
					int i = colors[list.getSelectedIndex()];
					gr.setValue(((i >> 16) & 0xFF)/step);
					gg.setValue(((i >> 8) & 0xFF)/step);
					gb.setValue((i & 0xFF)/step);
					refresh();
				}
				disp.setCurrent(f);
			}
			return;
		}
		if (c == Manager.cApply)
		{
			boolean[] flags = new boolean[1];
			tr.getSelectedFlags(flags);
			cc.isAC = flags[0];
			// Uses r, g, b and a from the last refresh rather than reading the gauges directly.
			cc.color = cc.isAC ? (a << 24) | (r << 16) | (g << 8) | b : (r << 16) | (g << 8) | b;
			cc.refresh();
			cc.save();
			System.gc();
			disp.setCurrent( prevDisp );
			return;
		}
		if (c == Manager.cBack)
		{
			disp.setCurrent( prevDisp );
			return;
		}
		if (c == copy)
		{
			clipboard = (r << 16) | (g << 8) | b;
			return;
		}
		if (c == paste)
		{
			gr.setValue((clipboard >> 16 & 0xFF)/step);
			gg.setValue((clipboard >> 8 & 0xFF)/step);
			gb.setValue((clipboard & 0xFF)/step);
			refresh();
			return;
		}
		if (c == cList)
			disp.setCurrent(list);
	}
}
