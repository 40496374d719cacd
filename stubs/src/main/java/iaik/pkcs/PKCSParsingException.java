/*
 * Stand-in for the IAIK PKCS library's PKCSParsingException, which no registry serves: a file
 * that is not a readable PKCS#12 key.
 */
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {
    public PKCSParsingException(String message) {
        super(message);
    }
}
