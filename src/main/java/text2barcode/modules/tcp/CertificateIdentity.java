/*
 * Keystore file and password used to open a TLS server socket, where the same password unlocks
 * both the store and its private key.
 */
package text2barcode.modules.tcp;

import java.io.File;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CertificateIdentity {
    public final File   keystore;
    public final String password;

    public CertificateIdentity(File keystore, String password) {
        this.keystore = keystore;
        this.password = password;
    }

    public ServerSocket createServerSocket(int port) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // KeyStore.getInstance(File, char[]) detects the store type and loads it, so a wrong
        // password or unreadable file throws here.
        keys.init(KeyStore.getInstance(keystore, password.toCharArray()), password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the platform defaults.
        context.init(keys.getKeyManagers(), null, null);
        return context.getServerSocketFactory().createServerSocket(port);
    }
}
