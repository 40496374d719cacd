/*
 * Stand-in for the CIF communication library's Connection, which no registry serves.
 * GenComm only declares an unused field of this type.
 */
package cif.comm;

public interface Connection {
}
