/*
 * Wraps a single session id returned by the server.
 */
package norravio.android.dada.model.api;

public class SessionModel {
    public String session; // session id
}
