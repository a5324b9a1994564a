/*
 * Stand-in for the phone's content handler API (JSR-211), which no registry serves: told once for
 * each request that reaches its handler. On a phone the platform supplies this interface.
 */
package javax.microedition.content;

public interface RequestListener {

    void invocationRequestNotify(ContentHandlerServer handler);
}
