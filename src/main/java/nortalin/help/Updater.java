/*
 * Checks a server for newer builds and shows the outcome with download links. checkUp, run off the
 * event thread, shows a waiting alert, fetches a '#'-separated record through getRemoteResource,
 * splits it into versions, compares the stable and test entries with the running version and fills
 * resultForm. The download items later read their links from the same static versions array.
 * getRemoteResource leaves the HTTP status in lastHTTP and lastHTTPmsg for checkUp to report, and
 * keeps the open connection in a static field that closeConnection, also called from About, can
 * close. load must run before checkUp so the result form and items have their listeners.
 */
package nortalin.help;

import nortalin.TEA2M;
import nortalin.theme.controls.Manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class Updater implements CommandListener, ItemCommandListener {

	private static StringItem stableDownloadItem = new StringItem(null, "Download", StringItem.HYPERLINK);
	private static StringItem testDownloadItem = new StringItem(null, "Download", StringItem.HYPERLINK);
	private static String versions[];
	private static Display display;
	private static Displayable returnTo;
	/**
	 * Shown for the whole network wait; checkUp replaces it with resultForm on every outcome.
	 */
	private static final Alert checkingAlert = new Alert("Проверка обновлений",
			"Загрузка данных с сервера, пожалуйста, подождите",
			null, null);
	private static Form resultForm = new Form(null);
	private static final Updater instance = new Updater();
	
	/**
	 * Shared with closeConnection so another screen can end a pending request.
	 */
	private static HttpConnection connection;
	/**
	 * Stays -1 if the request fails before a response code is read.
	 */
	public static int lastHTTP;
	public static String lastHTTPmsg;
	
	public static void load() {
		resultForm.addCommand(Manager.cBack);
		resultForm.setCommandListener(instance);
		
		stableDownloadItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
		testDownloadItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));

		stableDownloadItem.addCommand(About.open);
		testDownloadItem.addCommand(About.open);

		stableDownloadItem.setItemCommandListener(instance);
		testDownloadItem.setItemCommandListener(instance);
		try {
			checkingAlert.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_UPDATING));
		} catch (IllegalArgumentException e) {
			// A host that refuses this gauge shows the alert without it; startup goes on.
		}
	}
	
	public static void checkUp(Display d, Displayable r) {
		display = d;
		returnTo = r;
		
		display.setCurrent(checkingAlert);
		// The form is reused between checks, so earlier results are removed first.
		resultForm.deleteAll();
		
		System.gc();
		String data = getRemoteResource("http://theme-editor.example/updates/"+
				TEA2M.midlet.getAppProperty("MIDlet-Name")+".php");
		
		// An empty body stands for any failure; the server status is shown only when a response
		// other than OK arrived with a message.
		if (data.length() == 0) {
			resultForm.append("Ошибка при проверке обновлений\n");
			if ((lastHTTP != HttpConnection.HTTP_OK)&&(lastHTTPmsg != null)) {
				resultForm.append("Ответ сервера: "+Integer.toString(lastHTTP)+" "+lastHTTPmsg);
			}
			display.setCurrent(resultForm);
			return;
		}
		
		versions = new String[10];
		boolean isStableBuild = !TEA2M.appVer.endsWith("a");
		// Only the first five characters are compared, so "1.2.3a" becomes "1.2.3"; this expects
		// versions of that fixed width.
		String myVersion = (TEA2M.appVer.substring(0, 5));
		int mode = 0; //0 - внутренняя ошибка
		              //1 - текущая стабильная новейшая
		              //2 - текущая тестовая новейшая (+откат)
		              //3 - текущая стабильная, найдена свежая тестовая
		              //4 - найдена свежая тестовая
		              //5 - свежие только стабильная
		              //6 - свежие стабильная + тестовая
		try {
			/* version[] array mapping
			 * 0 - stable version number without 'a'
			 * 1 - stable version date
			 * 2 - test  number
			 * 3 - test  date
			 * 4 - stable changelog
			 * 5 - stable size
			 * 6 - stable link
			 * 7 - test changelog
			 * 8 - test size
			 * 9 - test link
			 */
			splitFields(versions, data);
			// For a test build an equal stable number counts as newer, since "1.2.3" stable
			// outranks "1.2.3a".
			if (isNewerVersion(myVersion, versions[0], !isStableBuild)) {
				if (isNewerVersion(myVersion, versions[2], false)) mode = 6; else mode = 5;
			} else {
				// Without a newer stable, the base is 2 when the test is newer, else 0; adding 1
				// for a stable build or 2 for a test build gives 1 or 3 for stable, and 2 or 4 for
				// test.
				mode = (isNewerVersion(myVersion, versions[2], false))?2:0;
				mode += isStableBuild?1:2;
			}
			
			switch (mode) {
			case 3:
			case 4: {
				if (mode == 3) {
					resultForm.append("Текущая версия "+myVersion+" последняя стабильная на данный момент\n");
				}
				// The test number is sent without its suffix, so 'a' is added for display.
				resultForm.append("Найдена новая тестовая версия "+versions[2]+"a от "+versions[3]);
				appendChanges(versions[7]);
				testDownloadItem.setText("Скачать ("+versions[8]+" Кб)");
				resultForm.append(testDownloadItem);
				} break;
			case 2:
			case 1: {
				resultForm.append("Текущая версия "+myVersion+
						((mode==1)?"(стабильная)":"(тестовая)")+
						" на данный момент новейшая\n\n");
				if (mode == 2) {
					resultForm.append("Вы можете сделать откат к последней стабильной версии "+versions[0]+" от "+versions[1]);
					stableDownloadItem.setText("Скачать ("+versions[5]+" Кб)");
					resultForm.append(stableDownloadItem);
				}
				} break;
			case 5:
			case 6: {
				resultForm.append("Найдена новая стабильная версия "+versions[0]+" от "+versions[1]);
				appendChanges(versions[4]);
				stableDownloadItem.setText("Скачать ("+versions[5]+" Кб)");
				resultForm.append(stableDownloadItem);
				if (mode == 6) {
					resultForm.append("\n\n");
					resultForm.append("Найдена новая тестовая версия "+versions[2]+"a от "+versions[3]);
					appendChanges(versions[7]);
					testDownloadItem.setText("Скачать ("+versions[8]+" Кб)");
					resultForm.append(testDownloadItem);
				}
				} break;
			case 0:
				resultForm.append("Внутренняя ошибка");
				display.setCurrent(resultForm);
				return;
			}
			display.setCurrent(resultForm);
			// Writes each parsed field through the app's prt output.
			for (int k = 0; k < versions.length; k ++) TEA2M.prt(versions[k]==null?"null":versions[k]);
		} catch (Exception e) {
			resultForm.append("Ошибка при проверке обновлений: "+e.toString());
			display.setCurrent(resultForm);
		}
	}
	
	/**
	 * A candidate of "0.0.0" never counts as newer. Comparison is plain string order, so "1.2.3"
	 * against "1.2.4" is newer and equal strings are newer only when okayIfEquals holds.
	 */
	private static boolean isNewerVersion(String my, String candidate, boolean okayIfEquals) {
		//Фишка в том, что с 'a' после номера версии она считается младше такой, но без нее.
		if (candidate.equals("0.0.0")) return false;
		if (okayIfEquals) {
			return my.compareTo(candidate) <= 0;
		} else {
			return my.compareTo(candidate) < 0;
		}
	}
	
	/**
	 * Each '#' closes a field; text after the last '#' fills the next slot, so "a#b" sets
	 * fields[0]="a" and fields[1]="b". More than ten fields overrun the array and raise an
	 * exception that checkUp reports.
	 */
	private static void splitFields(String[] fields, String data) {
		int offset = 0;
		StringBuffer resStringBuf = new StringBuffer();
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c == '#') {
				fields[offset] = resStringBuf.toString();
				resStringBuf.setLength(0);
				offset ++;
				continue;
			}
			resStringBuf.append(c);
		}
		fields[offset] = resStringBuf.toString();
	}
	
	private static void appendChanges(String changes) {
		resultForm.append(new Spacer(320, 10));
		StringItem t = new StringItem("Изменения:\n", changes);
		t.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM));
		resultForm.append(t);
		resultForm.append(new Spacer(320, 10));
	}
	
	public void commandAction(Command command, Displayable displayable) {
		display.setCurrent(returnTo);
	}

	/**
	 * The link comes from the last parsed check, slot 6 for stable and slot 9 for test; a missing
	 * link is reported through the same alert as a failed request.
	 */
	public void commandAction(Command c, Item i) {
		String url = null;
		if (i == stableDownloadItem) url = versions[6];
		if (i == testDownloadItem) url = versions[9];
		try {
			if (url==null) throw new NullPointerException();
			TEA2M.prt("Обновление: "+url);
			TEA2M.midlet.platformRequest(url);
		} catch (Exception e) {
			display.setCurrent(new Alert(null, "Внутренняя ошибка: "+e.toString(), null, null));
		}
	}
	
	public static String getRemoteResource(String url) {
		InputStream is = null;
		String res = "";
		lastHTTPmsg = null;
		lastHTTP = -1;
		// The User-Agent carries this vendor property when present, otherwise a fixed marker,
		// followed by the app version.
		String sonyericssonImei = System.getProperty("com.sonyericsson.imei");
		try {
			// A connection left from the check before is closed first.
			closeConnection();
			connection = (HttpConnection)Connector.open(url);
			connection.setRequestProperty("User-Agent", (sonyericssonImei==null?"(not SE?) ":(sonyericssonImei+" "))+TEA2M.appVer);
			// -1 when the server sends no length, which selects the chunked read below.
			int len = (int) connection.getLength();
			lastHTTP = connection.getResponseCode();
			lastHTTPmsg = connection.getResponseMessage();
			if (lastHTTP != HttpConnection.HTTP_OK) {
				return res;
			}
			is = connection.openInputStream();
			if (len > 0) {
				int actual = 0;
				int bytesread = 0 ;
				byte[] data = new byte[len];
				// Loops because one read may return fewer bytes than asked; it stops when len
				// bytes arrive or the stream ends.
				while ((bytesread != len) && (actual != -1)) {
					actual = is.read(data, bytesread, len - bytesread);
					bytesread += actual;
				}
				res = new String(data, "UTF-8");
			} else {
				// length unknown: read in chunks until the stream ends, decoded once at the end so
				// that no character is split between chunks
				byte data[] = new byte[1024];
				int gl;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((gl = is.read(data)) > 0) {
					bytes.write(data, 0, gl);
				}
				res = new String(bytes.toByteArray(), "UTF-8");
			}
			is.close();
		} catch (Exception e) {
			// Any failure leaves res at "" or at the text already decoded, with lastHTTP showing
			// how far the request got.
			TEA2M.prt(e.toString());
		}
		return res;
	}
	
	public static void closeConnection() {
		// Errors on close are ignored.
		if (connection != null) try {connection.close();} catch (IOException e) {}
	}
}
