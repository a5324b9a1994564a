/*
 * Stand-in for the phone's content handler API (JSR-211), which no registry serves: the action
 * labels a handler shows for one locale. On a phone the platform supplies this class; here no
 * file manager shows labels, so nothing of it is kept.
 */
package javax.microedition.content;

public class ActionNameMap {

    public ActionNameMap(String[] actions, String[] actionNames, String locale) {
    }
}
