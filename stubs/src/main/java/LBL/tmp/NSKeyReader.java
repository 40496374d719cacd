/*
 * Stand-in for LBL.tmp.NSKeyReader, which no registry serves. It reads a user's key and
 * certificate from a PKCS#12 file with the JDK's KeyStore.
 */
package LBL.tmp;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class NSKeyReader {
    private X509Certificate certificate;
    private PrivateKey key;

    /**
     * Reads the first key in the file. A wrong password is a PKCSException, a file that is no
     * PKCS#12 key a PKCSParsingException.
     */
    public void readP12File(String file, String password)
            throws IOException, PKCSException, NoSuchAlgorithmException, ClassNotFoundException,
                   IllegalAccessException, InstantiationException {
        char[] pw = password.toCharArray();
        try (FileInputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, pw);
            for (Enumeration e = store.aliases(); e.hasMoreElements();) {
                String alias = (String) e.nextElement();
                if (store.isKeyEntry(alias)) {
                    key = (PrivateKey) store.getKey(alias, pw);
                    certificate = (X509Certificate) store.getCertificate(alias);
                    return;
                }
            }
            throw new PKCSParsingException("no key in " + file);
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException)
                throw new PKCSException(e.getMessage());
            if (e instanceof java.io.FileNotFoundException) throw e;
            throw new PKCSParsingException(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new PKCSParsingException(e.getMessage());
        }
    }

    public X509Certificate getX509Certificate() throws UninitializedP12FileException {
        if (certificate == null) throw new UninitializedP12FileException("no p12 file read");
        return certificate;
    }

    public PrivateKey getPrivateKey() throws UninitializedP12FileException {
        if (key == null) throw new UninitializedP12FileException("no p12 file read");
        return key;
    }

    /** The CN of the certificate's subject, or null when there is none. */
    public String getCN() {
        if (certificate == null) return null;
        try {
            LdapName name = new LdapName(certificate.getSubjectX500Principal().getName());
            for (Rdn rdn : name.getRdns())
                if (rdn.getType().equalsIgnoreCase("CN")) return rdn.getValue().toString();
        } catch (InvalidNameException e) {
        }
        return null;
    }
}
