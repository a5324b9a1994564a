/*
 * Builds and shows the program's about screen and a changelog screen, both filled once by load
 * from bundled text resources and the app's properties. show records the screen to go back to and
 * displays the about form, and one shared instance handles every command on both forms and their
 * items. Its items open the changelog, start an update check through Updater on a separate thread,
 * or hand a web link to the platform. load must run before show, since it sets the display and
 * wires the listeners.
 */
package nortalin.help;

import nortalin.TEA2M;
import nortalin.theme.controls.Manager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class About implements CommandListener, ItemCommandListener {
	
	private static Display display;
	/**
	 * Set by each show call and restored when Back is pressed on the about form.
	 */
	private static Displayable returnTo;
	private static About instance = new About();
	
	private static Form aboutForm = new Form("О программе");
	private static Form changelogForm = new Form("История изменений");
	
	private static final StringItem previousVersionsItem = new StringItem(null, "предыдущие версии...", Item.HYPERLINK);
	private static final StringItem checkUpdatesItem = new StringItem(null, "Проверить обновления", Item.BUTTON);
	/**
	 * siteItems and urls are parallel arrays: the item at index i opens urls[i], so both must keep
	 * the same length and order.
	 */
	private static final StringItem siteItems[] = new StringItem[] {
		new StringItem(null, "Сайт разработчика", Item.HYPERLINK),
		new StringItem(null, "Тема на форуме SEClub.org", Item.HYPERLINK)
	};
	private static final String urls[] = new String[] {
		"http://theme-editor.example",
		"http://seclub.org/forum/index.php?tid=174332"
	};
	
	/**
	 * Default command of each link and button item here; Updater also attaches it to its download
	 * items.
	 */
	public static final Command open = new Command("Открыть", Command.ITEM, 0);
	
	/**
	 * Meant to run once: a second call would append the same static items to the forms again,
	 * which LCDUI rejects for an item already owned by a form.
	 */
	public static void load(Display d) {
		display = d;
		aboutForm.addCommand(Manager.cBack);
		aboutForm.setCommandListener(instance);
		changelogForm.addCommand(Manager.cBack);
		changelogForm.setCommandListener(instance);
		changelogForm.append(Article.getResource("changelog"));
		((StringItem)changelogForm.get(0)).setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		String date = TEA2M.midlet.getAppProperty("Release-Date");
		
		StringItem aboutSI = new StringItem(TEA2M.midlet.getAppProperty("MIDlet-Name"),
				" v."+TEA2M.appVer+
				(TEA2M.appVer.endsWith("a")?"(тестовая)":"(стабильная)")+
				(date==null?"":(" от "+date))+
				"\n");
		aboutForm.append(aboutSI);
		aboutForm.append("©2011, Theme Dev\n");
		aboutForm.append("Редактор тем оформления для телефонов Sony Ericsson.\n");
		aboutForm.append(new Spacer(320, 10));
		StringItem si = new StringItem("Изменения:\n", Article.getResource("whatsnew"));
		si.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
		previousVersionsItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC|Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
		previousVersionsItem.setItemCommandListener(instance);
		previousVersionsItem.setDefaultCommand(open);
		checkUpdatesItem.setItemCommandListener(instance);
		checkUpdatesItem.setDefaultCommand(open);
		aboutForm.append(si);
		aboutForm.append(previousVersionsItem);
		aboutForm.append(new Spacer(320, 10));
		aboutForm.append(checkUpdatesItem);
		
		for (int i = 0; i < siteItems.length; i++) {
			siteItems[i].setItemCommandListener(instance);
			siteItems[i].setDefaultCommand(open);
			siteItems[i].setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
			aboutForm.append(siteItems[i]);
			aboutForm.append("\n");
		}
		aboutForm.append("WebMoney:\nR 000 000 000 000");
	}
	
	public static void show(Displayable d) {
		returnTo = d;
		display.setCurrent(aboutForm);
	}

	/**
	 * Both forms send their Back here: on the about form it ends any pending update request and
	 * returns to the caller, on the changelog form it goes back to the about form.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == aboutForm) {
			Updater.closeConnection();
			display.setCurrent(returnTo);
		} else {
			display.setCurrent(aboutForm);
		}
	}

	public void commandAction(Command c, Item item) {
		if (item == previousVersionsItem) {
			display.setCurrent(changelogForm);
		} else if (item == checkUpdatesItem) {
			// The check waits for the network, so it runs on a thread of its own and the event
			// thread stays free to show the waiting alert.
			new Thread() {
				public void run() {
					// aboutForm is passed as the return screen, so Back on the update result comes
					// back here.
					Updater.checkUp(display, aboutForm);
				}
			}.start();
		} else {
			// Any other item must be one of the site links; its index picks the matching URL.
			for (int i = 0; i < siteItems.length; i++) {
				if (item == siteItems[i]) {
					try {
						TEA2M.midlet.platformRequest(urls[i]);
					} catch (Exception e) {
					}
					break;
				}
			}
		}
	}

}
