/*
 * Stand-in for the IAIK PKCS library's PKCSException, which no registry serves: a PKCS#12 file
 * that can't be opened with the password given.
 */
package iaik.pkcs;

public class PKCSException extends Exception {
    public PKCSException(String message) {
        super(message);
    }
}
