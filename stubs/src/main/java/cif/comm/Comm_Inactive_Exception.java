/*
 * Stand-in for the CIF communication library's Comm_Inactive_Exception, which no registry serves.
 * GenComm.writeString only catches it; nothing here throws it.
 */
package cif.comm;

public class Comm_Inactive_Exception extends RuntimeException {
}
