/*
 * Keeps the editor's settings in the record store "TEA2 config" and edits them through a settings
 * form. loadConfig reads the store into the public static fields, or rebuilds it from the current
 * field values when it is empty, unreadable or carries another marker, and then fills and wires
 * the form; it has to run before show or setLastOpened. The store uses fixed record IDs: 1 marker,
 * 2 temp path, 3 three setting bytes, 4 last opened path. Saving from the form and setLastOpened
 * overwrite records in place, so they rely on these four records already existing.
 */
package other;

import nortalin.Menu;
import nortalin.TEA2M;
import nortalin.theme.controls.Manager;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class Config implements CommandListener {

	public static String temp_path = "e:/other/TE/";
	public static boolean lng_en = true;
	/**
	 * Colour picking step; only 17, 15, 5, 3 and 1 are offered, and it is stored as a single byte.
	 */
	public static int c_step = 0x11;
	public static String lastOpened = "@";	
	public static boolean useIntXML = false;
	
	private static final String[] checkItems = {
		"Оригинальные названия пунктов",
		"Использовать встроенный XML парсер"
	};
	
	private static final String[] stepItems = {
		"17(0x11)",
		"15(0xF)",
		"5",
		"3",
		"1"
	};
	
	private static Form settingsForm = new Form("Настройки");
	
	private static ChoiceGroup checkGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, checkItems, null);
	private static ChoiceGroup stepGroup = new ChoiceGroup("Шаг выбора цвета", ChoiceGroup.EXCLUSIVE, stepItems, null);
	
	private static TextField tempPathField = new TextField("Расположение временных файлов", null, 128, TextField.URL);
	
	// Stored as the first record; a different value means the config layout is outdated
	private static byte configMarker = 5;

	private static RecordStore store;	
	
		
	/**
	 * Rebuilds the store from scratch: deleting it first gives a new store whose record IDs start
	 * again at 1, so the four addRecord calls land on the IDs 1 to 4 that the readers expect.
	 * Close and delete errors are ignored because the store may be unopened or absent.
	 */
	private static void writeConfig() {		
		try {
			try {
				store.closeRecordStore();				
			} catch (Exception ex) {}
			try {
				RecordStore.deleteRecordStore("TEA2 config");
			} catch (Exception ex) {}

			store = RecordStore.openRecordStore("TEA2 config", true);
			store.addRecord(new byte[] {configMarker}, 0, 1);
			
			byte[] pathBytes = temp_path.getBytes();
			store.addRecord(pathBytes, 0, pathBytes.length);
			// Booleans become 1 or 0; c_step fits in a signed byte since its largest value is 17.
			store.addRecord(new byte[] { (byte) ((lng_en) ? 1 : 0), (byte) c_step, (byte) ((useIntXML) ? 1 : 0) }, 0, 3);
			// Record 4 always restarts as "@", dropping any earlier last opened path.
			store.addRecord(new byte[] {'@'}, 0, 1);
			store.closeRecordStore();
			TEA2M.prt("Настройки обновлены!");
		} catch (Exception ex) {			
			TEA2M.prt("Config error!");
		}
	}
	
	
	public static void loadConfig() {
		try {
			store = RecordStore.openRecordStore("TEA2 config", true);
			if (store.getNumRecords() == 0) {
				writeConfig();
			} else {
				if (store.getRecord(1)[0] == configMarker) {
					temp_path = new String(store.getRecord(2));
					byte[] r = store.getRecord(3);
					lng_en = r[0] == 1;
					c_step = r[1];
					useIntXML = r[2] == 1;
					lastOpened = new String(store.getRecord(4));
					store.closeRecordStore();
				} else {
					TEA2M.prt("(i) Первый запуск");
					writeConfig();
				}
			}
		} catch (Exception ex){
			// Any read failure, such as a missing record or a record 3 shorter than three bytes,
			// falls back to rewriting the store.
			writeConfig();
		}
		
		checkGroup.setSelectedFlags(new boolean[] {lng_en, useIntXML});
		tempPathField.setString(temp_path);
	
		// Maps the step back to its radio index, e.g. 5 gives 2; a value outside the list keeps
		// index 0, the 17 entry.
		int s = 0;
		switch (c_step) {
			case 17: s = 0; break;
			case 15: s = 1; break;
			case 5: s = 2; break;
			case 3: s = 3; break;
			case 1: s = 4; break;
		}
		stepGroup.setSelectedIndex(s, true);
		
		settingsForm.append(tempPathField);
		settingsForm.append(checkGroup);
		settingsForm.append(stepGroup);
		
		settingsForm.addCommand(Manager.cBack);
		settingsForm.addCommand(Manager.cSave);
		
		settingsForm.setCommandListener(new Config());
	}


	public static void setLastOpened(String s) {
		lastOpened = s;
		try {
			store = RecordStore.openRecordStore("TEA2 config", true);
			byte[] lastBytes = lastOpened.getBytes();
			// Record 4 must already exist, which loadConfig ensures; a failure here is dropped
			// while the field keeps the new value.
			store.setRecord(4, lastBytes, 0, lastBytes.length);
			store.closeRecordStore();
		} catch (Exception ex) {}
	}
	
	
	public static void show() {
		TEA2M.display.setCurrent(settingsForm);
	}
	
	
	public void commandAction(Command c, Displayable d) {
		if (c == Manager.cBack) {
			Menu.show();
		}
		if (c == Manager.cSave) {
			boolean[] flags = new boolean[2];
			checkGroup.getSelectedFlags(flags);
			lng_en = flags[0];
			useIntXML = flags[1];
			temp_path = tempPathField.getString();
			// The order matches stepItems, so selecting index 3 yields a step of 3.
			c_step = (new int[] { 17, 15, 5, 3, 1 })[stepGroup.getSelectedIndex()];
			try {
				store = RecordStore.openRecordStore("TEA2 config", true);
				byte[] pathBytes = temp_path.getBytes();
				store.setRecord(2, pathBytes, 0, pathBytes.length);
				store.setRecord(3, new byte[] { (byte) ((lng_en) ? 1 : 0), (byte) c_step, (byte) ((useIntXML) ? 1 : 0) }, 0, 3);
				store.closeRecordStore();
			} catch (Exception ex) {
				TEA2M.prt("Config error!");
			}
			Menu.show();
		}
	}	

}
