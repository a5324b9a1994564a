/*
 * A patch to the host, MicroEmulator 2.0.4: what phone.ItemCommandsAgent makes the emulator call,
 * so that the soft keys of a form offer the commands of its focused item, as on a phone. It lives
 * in the emulator's package to reach its package-private members.
 */
package javax.microedition.lcdui;

import java.util.Vector;

import org.microemu.device.ui.CommandUI;

public class ItemCommands {

    /**
     * The commands of a displayable with those of a form's focused item, kept in the order of
     * priority that the emulator's soft-key code expects of them.
     */
    public static Vector of(Vector commands, Displayable displayable) {
        if (!(displayable instanceof Form)) return commands;
        Form form = (Form) displayable;
        Vector all = new Vector(commands);
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            for (int j = 0; item.hasFocus() && j < item.commands.size(); j++) {
                CommandUI ui = ((Command) item.commands.elementAt(j)).getItemCommand(item).ui;
                int at = 0;
                while (at < all.size() && ((CommandUI) all.elementAt(at)).getCommand().getPriority() <= ui.getCommand().getPriority()) at++;
                all.insertElementAt(ui, at);
            }
        }
        return all;
    }

    /** As on a phone, an item's default command is one of its commands. */
    public static void addDefault(Item item, Command command) {
        if (command != null) item.addCommand(command);
    }

    /** A form shown again looks for an item to focus, as on its first showing. */
    public static void refocus(Form form) {
        if (form.focusItemIndex == -1) form.focusItemIndex = -2;
    }

    /** Brings the soft keys of a shown form up to date with its focus. */
    public static void update(Form form) {
        if (form.isShown()) form.ui.showNotify();
    }
}
