/*
 * Stand-in for the CIF communication library's Object_Active_Exception, which no registry serves.
 * GenComm.writeString only catches it; nothing here throws it.
 */
package cif.toolkit;

public class Object_Active_Exception extends RuntimeException {
}
