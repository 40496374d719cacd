/*
 * Stand-in for LBL.tmp.UninitializedP12FileException, which no registry serves: a key or
 * certificate asked of an NSKeyReader that has read no PKCS#12 file.
 */
package LBL.tmp;

public class UninitializedP12FileException extends Exception {
    public UninitializedP12FileException(String message) {
        super(message);
    }
}
