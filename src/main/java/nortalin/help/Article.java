/*
 * Builds a help menu whose first entry opens the about screen and whose other entries are numbered
 * articles read from the bundled resources "/help/1.txt", "/help/2.txt" and on until one is
 * missing or empty. In each text the first line is the article title and the rest its body, shown
 * on a form of its own. The display, section list and article Vector are static and shared; a
 * single form-less instance listens to the list, while each article listens to its own form.
 */
package nortalin.help;

import nortalin.theme.controls.Manager;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class Article implements CommandListener {
	
	public String title;
	
	private Form form;

	private static Display display;
	private static Displayable returnTo;
	private static List sectionList = new List("Разделы", List.IMPLICIT);
	public static Vector sections = new Vector();
	
	public Article(String title, String text) {
		this.title = title;
		form = new Form(title);
		form.append(text);
		form.addCommand(Manager.cBack);
		form.setCommandListener(this);
	}
	
	/**
	 * Used only as the list's listener; its form stays null, so show must not be called on it.
	 */
	public Article() {}
	
	public void show() {
		display.setCurrent(form);
	}
	
	public void commandAction(Command c, final Displayable d) {
		if (d == sectionList) {
			if (c == Manager.cBack) {
				display.setCurrent(returnTo);
				return;
			}
			int index = sectionList.getSelectedIndex();
			// List index 0 is the about entry, so articles sit one slot lower in sections: index 2
			// opens sections.elementAt(1).
			if (index == 0) {
				About.show(sectionList);
			} else {
				((Article)sections.elementAt(index-1)).show();
			}
		} else {
			// Back on an article form returns to the section list.
			display.setCurrent(sectionList);
		}
	}
	
	/**
	 * Meant to run once, as each call appends the entries again.
	 */
	public static void load(Display d, Displayable r) {
		display = d;
		returnTo = r;
		sectionList.addCommand(Manager.cBack);
		sectionList.setCommandListener(new Article());
		sectionList.append("О программе", null);
		for (int i = 1;;i ++) {
			String articleText = getResource(Integer.toString(i));
			if (articleText.equals("")) break;
			int ai = 0;
			for (; ai < articleText.length(); ai++) {
				char c1 = articleText.charAt(ai);
				// The title ends at the first line break: for "Intro\nText" ai becomes 5, giving
				// title "Intro" and body "Text".
				if ((c1 == '\n')||(c1 == '\r')) break;
			}
			sections.addElement(new Article(articleText.substring(0, ai), articleText.substring(ai+1)));
			sectionList.append(Integer.toString(i)+". "+articleText.substring(0,ai), null);
		}
	}
	
	public static void showList() {
		display.setCurrent(sectionList);
	}
	
	/**
	 * Возвращает содержимое сообщения по имени ресурса.
	 * @param name - имя файла без префикса и постфикса.
	 */
	public static String getResource(String name) {
		// A missing resource gives null here; the resulting exception is caught and "" is
		// returned, which is what ends the loop in load.
		InputStream resIS = Article.class.getResourceAsStream("/help/"+name+".txt");
		try {
			// available() is taken as the whole resource length and read in one call.
			byte[] bytes = new byte[resIS.available()];
			resIS.read(bytes);
			resIS.close();
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}

}
