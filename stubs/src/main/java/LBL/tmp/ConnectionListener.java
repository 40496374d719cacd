/*
 * Stand-in for LBL.tmp.ConnectionListener, which no registry serves: told by MakeConnection
 * whether its secure connection was made.
 */
package LBL.tmp;

public interface ConnectionListener {
    void success(ConnectionEvent event);

    void failure(ConnectionEvent event);
}
