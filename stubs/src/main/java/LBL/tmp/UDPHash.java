/*
 * Stand-in for LBL.tmp.UDPHash, which no registry serves. GenComm only makes one and hands it to
 * MakeConnection, which keeps it.
 */
package LBL.tmp;

public class UDPHash {
}
