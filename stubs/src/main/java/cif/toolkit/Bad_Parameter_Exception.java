/*
 * Stand-in for the CIF communication library's Bad_Parameter_Exception, which no registry serves.
 * GenComm.writeString only catches it; nothing here throws it.
 */
package cif.toolkit;

public class Bad_Parameter_Exception extends RuntimeException {
}
