/*
 * Registers the MIDlet as a content handler for .thm files with one "open" action and loads each
 * requested theme file into the editor. The constructor reuses the server already registered under
 * the MIDlet class name, registering a new one only when that lookup throws; any failure,
 * including a handler that is still null, ends in the printed CHAPI error. Each incoming
 * invocation brings the MIDlet forward, closes an open theme, loads the URL and then finishes the
 * invocation with OK.
 */
package other;

import nortalin.TEA2M;
import nortalin.theme.controls.Manager;

import javax.microedition.content.ActionNameMap;
import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.content.RequestListener;

public class Responder implements RequestListener {

	private String[] extensions;
	private String[] mimeTypes;
	private String[] actions;
	private String[] actionLabels;

	private ActionNameMap actionNameMap;
	private ActionNameMap[] actionNameMaps;

	public Responder() {
		try {			
			String classID = TEA2M.midlet.getClass().getName();	

			extensions = new String[] {".thm"};
			mimeTypes = new String[] {"application/vnd.eri.thm"};
			actions = new String[] {"open"};				
			actionLabels = new String[] {"Редактировать"};
			actionNameMap = new ActionNameMap(actions, actionLabels, System.getProperty("microedition.locale"));
			actionNameMaps = new ActionNameMap[] {actionNameMap};

			Registry registry = Registry.getRegistry(classID);
			ContentHandlerServer handler = null;

			// Use the existing handler, or register one on first run
			try {
				handler = Registry.getServer(classID);
			} catch (Exception ex0) {					
				try {
					handler = registry.register(classID, mimeTypes, extensions, actions, actionNameMaps, null, actionLabels);
				} catch (Exception ex1) {}
			}

			handler.setListener(this);	
		} catch (Exception ex) {
			TEA2M.prt("CHAPI error: " + ex.toString());
		}
	}

	public void invocationRequestNotify(ContentHandlerServer handler) {
		// Waits until a request is available, so getURL below has an invocation to read.
		Invocation invoc = handler.getRequest(true);
		String url  = invoc.getURL();
		
		TEA2M.chapiRequest = true;
			
		TEA2M.midlet.resumeRequest();

		if (Manager.thmOpened) {
			Manager.instance.commandAction(Manager.cYesClose, null);
		}
		TEA2M.loadTheme(url, false);    
		// The request ends here, so the invoking side gets its answer.
		handler.finish(invoc, Invocation.OK);
	}
	
}
