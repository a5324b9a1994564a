/*
 * Drives theme editing. preload runs once with the Display and builds the shared commands, the
 * save and extras forms and their fields. loadControls runs for each opened theme: it fills those
 * fields from XML, starts a Refresher and builds one AForm per line of a bundled screen list.
 * commandAction handles the list and form commands: saving writes the fields back to XML and the
 * theme file, closing tears every screen down and erases the working folder, and selecting a row
 * opens its screen. loadControls uses fields that preload creates, so preload must run first.
 */
package nortalin.theme.controls;

import nortalin.Menu;
import nortalin.TEA2M;
import nortalin.fs.FSWork;
import nortalin.help.Article;
import nortalin.theme.XML;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * All state is static; the single instance listens for screenList, saveForm, extrasForm and confirm.
 */
public class Manager implements CommandListener {

	/**
	 * Shared with ImageControl, whose items carry this command and compare against it.
	 */
	public static Command cChange = new Command("Изменить", Command.ITEM, 1);
	public static Command cBack = new Command("Назад", Command.BACK, 1);
	public static Command cClose = new Command("Закрыть", Command.EXIT, 1);
	public static Command cYesClose = new Command("Да", Command.OK, 1);
	public static Command cApply = new Command("OK", Command.OK, 1);
	public static Command cLog = new Command("Журнал", Command.HELP, 1);
	public static Command cHelp = new Command("Справка", Command.HELP, 2);
	public static Command cSave = new Command("Сохранить тему", Command.OK, 1);
	
	/**
	 * Shown by cClose with the theme name; its cYesClose command performs the close.
	 */
	public static Alert confirm = new Alert(null, "Close?", null, null);
	
	public static Refresher rf;

	public static Manager instance = new Manager();
	private static Display display;

	/**
	 * Theme file name without extension; cApply replaces it with the typed name.
	 */
	public static String thmname = "NewTheme";
	public static String path = "e:/theme/";
	
	private static Form saveForm = new Form("Сохранение");
	private static Form extrasForm = new Form("Звуки и прочее");

	private static TextField name;
	private static TextField version;
	private static TextField desktopStyle, mediaStyle, author, ringtone, smsSound;
	private static StringItem pathItem;

	public static List screenList = new List("Список экранов", List.IMPLICIT);
	/**
	 * Holds one AForm per list row, in the same order, so a row index is also an index here.
	 */
	public static Vector screens = new Vector();
	
	public static boolean thmOpened = false;
	
	public static void preload(Display d) {

		display = d;
		
		screenList.addCommand(cSave);
		screenList.addCommand(cLog);
		screenList.addCommand(cHelp);
		screenList.addCommand(cClose);
		screenList.setCommandListener(instance);

		saveForm.addCommand(cApply);
		saveForm.addCommand(cBack);
		saveForm.setCommandListener(instance);
		
		extrasForm.addCommand(cBack);
		extrasForm.setCommandListener(instance);
		
		pathItem = new StringItem("Сохранение в папку ", path);
		
		name = new TextField("Имя файла:", thmname, 50, TextField.EMAILADDR);
		version = new TextField("Версия темы:", XML.thmver, 3,
				TextField.DECIMAL);
		desktopStyle = new TextField("Desktop style(flash):", "", 50, TextField.EMAILADDR);
		mediaStyle = new TextField("Media style(flash):", "", 50, TextField.EMAILADDR);
		author = new TextField("Автор(firstname):", "", 30, TextField.ANY);
		ringtone = new TextField("Рингтон:", "", 50, TextField.EMAILADDR);
		smsSound = new TextField("Звук на SMS:", "", 50, TextField.EMAILADDR);

		saveForm.append(pathItem);
		saveForm.append(name);
		saveForm.append(version);

		extrasForm.append(desktopStyle);
		extrasForm.append(mediaStyle);
		extrasForm.append(author);
		extrasForm.append(ringtone);
		extrasForm.append(smsSound);

		confirm.addCommand(cBack);
		confirm.addCommand(cYesClose);
		confirm.setCommandListener(instance);

		AForm.disp = d;
	}

	/**
	 * Fills the save and extras fields from XML, then rebuilds screenList and screens from
	 * /screens/<ver>/list.txt. Each nonblank line has the form title,filename, and addScreen turns
	 * it into a list row and an AForm. Any throwable escaping here is rethrown unchanged through
	 * rethrow.
	 */
	public static void loadControls() {

		try {

			int i;

			name.setString(thmname);
			version.setString(XML.thmver);

			desktopStyle.setString(XML.get("Desktop_style Source", 0));
			mediaStyle.setString(XML.get("Media_walkman_style Source", 0));
			author.setString(XML.get("Author_firstname value", 0));
			ringtone.setString(XML.get("Ring_signal Source", 0));
			smsSound.setString(XML.get("Message_alert Source", 0));

			
			pathItem.setText(path);
			
			// A new Refresher is started on every load; closeAll stops it.
			rf = new Refresher();
			rf.start();

			// The third character of thmver picks the screen set: "4.5" gives '5' and /screens/5/.
			// A version too short for that, or without a list, falls back to '7'.
			char ver = XML.thmver.length() > 2 ? XML.thmver.charAt(2) : '7';

			if (!hasListFor(ver)) {
				ver = '7';
			}

			String respath = "/screens/" + ver + "/";

			screenList.setTitle("Список экранов(4." + ver + ")");

			screenList.deleteAll();

			InputStream is = null;
			String sTmp = "";
			StringBuffer sb = new StringBuffer();

			try {
				is = Manager.class.getResourceAsStream(respath + "list.txt");
			} catch (Exception e) {
			}

			if (is == null) {
				TEA2M.prt("Внутренняя ошибка. Проверьте ресурс " + ver);
			}

			// Read until the stream ends, whatever available() reports.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] data = new byte[512];
			for (int len; (len = is.read(data)) != -1;) bytes.write(data, 0, len);

			String s = new String(bytes.toByteArray(), "UTF-8");

			// Splits the text into lines: CR is skipped, LF ends a line, and blank lines are
			// dropped.
			for (i = 0; i < s.length(); i++) {

				char c = s.charAt(i);

				switch (c) {

					case 13:
						continue;

					case 10:

						sTmp = sb.toString().trim();

						if (sTmp.equals("")) { // empty line
							continue;
						}
						try {
							// Splits at the first comma, so "Desktop,desk" gives title "Desktop"
							// and file "desk". A line with no comma makes substring throw; the
							// catch below logs it and loading goes on with the next line.
							addScreen(sTmp.substring(0, sTmp.indexOf(',')),
									sTmp.substring(sTmp.indexOf(',') + 1), ver);
						} catch (Throwable e1) {
							TEA2M.prt("Ошибка создания экрана " + sTmp + ": " + e1.toString());
						}

						sb.setLength(0);
						break;
					default:
						sb.append(c);
				}

			}

			// Handles a last line that has no final LF; unlike lines inside the loop, a failure
			// here is not caught per line and ends loading.
			sTmp = sb.toString().trim();

			if (sTmp.length() > 0) {
				addScreen(sTmp.substring(0, sTmp.indexOf(',')),
						sTmp.substring(sTmp.indexOf(',') + 1), ver);
				sb.setLength(0);
			}

			is.close();
			
			// Appended last, so its index equals screens.size(); commandAction relies on this to
			// open extrasForm.
			screenList.append("Звуки и прочее", null);

		} catch (Throwable e1) {
			throw rethrow(e1);
		}

	}

	/**
	 * Reads /screens/<ver>/<filename>.txt into a Vector of trimmed nonblank lines, using the same
	 * line rules as loadControls, and passes it to AForm along with the title.
	 */
	private static void addScreen(String title, String filename, char ver) {

		try {

			int i;
			String respath = "/screens/" + ver + "/" + filename + ".txt";

			InputStream is = null;
			String sTmp = "";
			StringBuffer sb = new StringBuffer();
			Vector v = new Vector();

			try {
				is = Manager.class.getResourceAsStream(respath);
			} catch (Exception e) {
			}

			if (is == null) {
				TEA2M.prt("Внутренняя ошибка. Проверьте ресурс " + filename);
			}

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] data = new byte[512];
			for (int len; (len = is.read(data)) != -1;) bytes.write(data, 0, len);

			String s = new String(bytes.toByteArray(), "UTF-8");

			for (i = 0; i < s.length(); i++) {

				char c = s.charAt(i);

				switch (c) {
					case 13:
						continue;
					case 10:
						sTmp = sb.toString().trim();
						if (sTmp.equals("")) { // empty line
							continue;
						}
						v.addElement(sTmp);
						sb.setLength(0);
						break;
					default:
						sb.append(c);
				}

			}

			sTmp = sb.toString().trim();

			if (sTmp.length() > 0) {
				v.addElement(sTmp);
				sb.setLength(0);
			}

			is.close();

			// The entry is added only with its screen, so a screen that fails leaves no entry.
			screenList.append(title, null);
			screens.addElement(new AForm(title, v));

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * getResourceAsStream gives null for a missing resource; close then throws, the exception is
	 * swallowed, and the null check decides the result.
	 */
	private static boolean hasListFor(char ver) {
		String respath = "/screens/" + ver + "/" + "list.txt";
		InputStream is = null;

		try {
			is = Manager.class.getResourceAsStream(respath);
			is.close();
		} catch (Exception e) {
		}

		return is != null;

	}

	/**
	 * Tears down every screen: it empties the form, destroys the color and image controls and
	 * drops the form. Then it empties screens, stops the Refresher and clears ColorSelect.cc. rf
	 * must have been set by loadControls.
	 */
	public void closeAll() {
		Enumeration f_en = screens.elements();
		AForm curr_f;
		while (f_en.hasMoreElements()) {
			curr_f = (AForm) f_en.nextElement();
			curr_f.f.deleteAll();
			Enumeration ctls_en = curr_f.cCtls.elements();
			while (ctls_en.hasMoreElements()) {
				ColorControl curr_cc = (ColorControl) ctls_en.nextElement();
				curr_cc.destroy();
			}
			curr_f.cCtls.removeAllElements();
			ctls_en = curr_f.iCtls.elements();
			while (ctls_en.hasMoreElements()) {
				ImageControl curr_ic = (ImageControl) ctls_en.nextElement();
				curr_ic.destroy();
			}
			curr_f.iCtls.removeAllElements();
			curr_f.f = null;
		}
		screens.removeAllElements();
		rf.stopRefreshing();
		ColorSelect.cc = null;
	}

	public void commandAction(Command c, Displayable d) {

		// Back from saveForm, extrasForm or confirm returns to the screen list.
		if (c == cBack) {
			display.setCurrent(screenList);
		}

		if (c == cLog) {
			TEA2M.showLog(screenList);
		}

		if (c == cHelp) {
			Article.showList();
		}

		if (c == cApply) {
			XML.thmver = version.getString();
			XML.set("Desktop_style Source", desktopStyle.getString(), 0);
			XML.set("Media_walkman_style Source", mediaStyle.getString(), 0);
			XML.set("Author_firstname value", author.getString(), 0);
			XML.set("Ring_signal Source", ringtone.getString(), 0);
			XML.set("Message_alert Source", smsSound.getString(), 0);
			// The assignment updates thmname as part of the path; typing "Blue" with the default
			// path saves e:/theme/Blue.thm.
			TEA2M.saveTheme(path + (thmname = name.getString()) + ".thm");
		}

		if (c == cSave) {
			display.setCurrent(saveForm);
		}

		if (c == cClose) {
			confirm.setString("Закрыть \"" + thmname + "\"?");
			display.setCurrent(confirm);
		}

		if (c == cYesClose) {
			TEA2M.showLog(null);
			TEA2M.prt("Закрытие \"" + thmname + "\"");
			// The controls are torn down before the working folder at XML.path is erased.
			closeAll();
			thmOpened = false;
			FSWork.erase(XML.path);
			TEA2M.freeMem();
			Menu.show();
		}

		// Of the commands registered here, only the implicit List select command has type SCREEN,
		// so this branch handles a row selection. The last row, one past the screens, opens
		// extrasForm.
		if (c.getCommandType() == Command.SCREEN) {
			if (screenList.getSelectedIndex() == screens.size())
				display.setCurrent(extrasForm);
			else
				((AForm) screens.elementAt(screenList.getSelectedIndex())).show();
		}

	}

	// rethrows any throwable without having to declare it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites, so no checked exception needs
		// declaring, and the erased cast lets the original throwable through unchanged. Callers
		// write throw rethrow(e) so the compiler sees that the path ends there.
		throw (T) thrown;
	}

}
