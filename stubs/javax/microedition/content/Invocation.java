/*
 * Stand-in for the phone's content handler API (JSR-211), which no registry serves: one request to
 * apply an action to the content at a URL. On a phone the platform supplies this class.
 */
package javax.microedition.content;

public class Invocation {

    /** The status of a request that its handler carried out. */
    public static final int OK = 5;

    final String url;
    final String type;
    final String action;
    /** Set by the handler's finish; 0 while the request is still open. */
    int status;

    /**
     * type may be null, and then the handler is chosen by the URL's suffix.
     */
    public Invocation(String url, String type, String action) {
        this.url = url;
        this.type = type;
        this.action = action;
    }

    public String getURL() {
        return url;
    }
}
