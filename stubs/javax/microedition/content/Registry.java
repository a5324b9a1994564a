/*
 * Stand-in for the phone's content handler registry (JSR-211), which no registry serves. It keeps
 * the handlers registered in this JVM and hands each invocation to the one registered for its
 * type or suffix and action. On a phone the platform supplies this class.
 */
package javax.microedition.content;

import java.io.IOException;
import java.util.Vector;

public class Registry {

    private static final Vector servers = new Vector();

    private Registry() {
    }

    public static Registry getRegistry(String classname) {
        return new Registry();
    }

    /**
     * Throws while nothing is registered for classname.
     */
    public static ContentHandlerServer getServer(String classname) throws IOException {
        synchronized (servers) {
            for (int i = 0; i < servers.size(); i++) {
                ContentHandlerServer server = (ContentHandlerServer) servers.elementAt(i);
                if (server.classname.equals(classname)) return server;
            }
        }
        throw new IOException("No content handler registered for " + classname);
    }

    /**
     * A new registration of the same class replaces the old one.
     */
    public ContentHandlerServer register(String classname, String[] types, String[] suffixes,
            String[] actions, ActionNameMap[] actionnames, String ID, String[] accessAllowed) {
        ContentHandlerServer server = new ContentHandlerServer(classname, types, suffixes, actions);
        synchronized (servers) {
            try {
                servers.removeElement(getServer(classname));
            } catch (IOException notRegistered) {
            }
            servers.addElement(server);
        }
        return server;
    }

    /**
     * Queues the invocation for its handler, whose listener is then told on a thread of its own.
     */
    public boolean invoke(Invocation invocation) throws IOException {
        synchronized (servers) {
            for (int i = 0; i < servers.size(); i++) {
                ContentHandlerServer server = (ContentHandlerServer) servers.elementAt(i);
                if (server.handles(invocation)) {
                    server.queue(invocation);
                    return false;
                }
            }
        }
        throw new IOException("No content handler for " + invocation.url);
    }
}
