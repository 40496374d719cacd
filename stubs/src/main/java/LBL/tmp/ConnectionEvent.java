/*
 * Stand-in for LBL.tmp.ConnectionEvent, which no registry serves. Its source is the MakeConnection
 * that made, or failed to make, the connection.
 */
package LBL.tmp;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {
    public ConnectionEvent(Object source) {
        super(source);
    }
}
