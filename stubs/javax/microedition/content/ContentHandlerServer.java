/*
 * Stand-in for the phone's content handler API (JSR-211), which no registry serves: one registered
 * handler with its queue of requests. On a phone the platform supplies this class.
 */
package javax.microedition.content;

import java.util.Vector;

public class ContentHandlerServer {

    final String classname;
    private final String[] types;
    private final String[] suffixes;
    private final String[] actions;
    private final Vector requests = new Vector();
    private RequestListener listener;

    ContentHandlerServer(String classname, String[] types, String[] suffixes, String[] actions) {
        this.classname = classname;
        this.types = types;
        this.suffixes = suffixes;
        this.actions = actions;
    }

    /**
     * True when the action is one of the handler's and the type or the URL's suffix is too.
     */
    boolean handles(Invocation invocation) {
        if (!contains(actions, invocation.action, false)) return false;
        if (invocation.type != null && contains(types, invocation.type, true)) return true;
        for (int i = 0; suffixes != null && i < suffixes.length; i++) {
            if (invocation.url.toLowerCase().endsWith(suffixes[i].toLowerCase())) return true;
        }
        return false;
    }

    private static boolean contains(String[] values, String value, boolean ignoreCase) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (ignoreCase ? values[i].equalsIgnoreCase(value) : values[i].equals(value)) return true;
        }
        return false;
    }

    synchronized void queue(Invocation invocation) {
        requests.addElement(invocation);
        notifyAll();
        if (listener != null) notifyListener(listener);
    }

    /**
     * The listener is told once for each request already waiting, and then for each new one.
     */
    public synchronized void setListener(RequestListener listener) {
        this.listener = listener;
        for (int i = 0; listener != null && i < requests.size(); i++) notifyListener(listener);
    }

    private void notifyListener(final RequestListener target) {
        new Thread("CHAPI request") {
            public void run() {
                target.invocationRequestNotify(ContentHandlerServer.this);
            }
        }.start();
    }

    /**
     * The oldest waiting request; with wait, blocks until one arrives, else null when none waits.
     */
    public synchronized Invocation getRequest(boolean wait) {
        while (requests.isEmpty()) {
            if (!wait) return null;
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        Invocation invocation = (Invocation) requests.elementAt(0);
        requests.removeElementAt(0);
        return invocation;
    }

    /**
     * Ends a request taken with getRequest with its status. The stand-in never needs the MIDlet to
     * exit for that, so it answers false.
     */
    public boolean finish(Invocation invocation, int status) {
        invocation.status = status;
        return false;
    }
}
