/*
 * Stand-in for the phone's content handler API (JSR-211), which no registry serves: the action
 * labels a handler shows for one locale. On a phone the platform supplies this class.
 */
package javax.microedition.content;

public class ActionNameMap {

    private final String[] actions;
    private final String[] actionNames;
    private final String locale;

    public ActionNameMap(String[] actions, String[] actionNames, String locale) {
        this.actions = actions;
        this.actionNames = actionNames;
        this.locale = locale;
    }
}
