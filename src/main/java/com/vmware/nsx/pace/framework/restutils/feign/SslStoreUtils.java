/*
 * Builds an SSLSocketFactory from a properties object. It loads a truststore and a keystore from
 * files and turns them into trust and key managers using the configured algorithms. It then
 * initializes an SSLContext of the configured protocol with both sets of managers. Both stores go
 * through the same loader, and any failure to read a file, parse a store or find an algorithm
 * reaches the caller as a checked exception.
 */
package com.vmware.nsx.pace.framework.restutils.feign;

import com.vmware.nsx.pace.framework.restutils.feign.properties.NsxSslSocketFactoryProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslStoreUtils {

    public static SSLSocketFactory createSslSocketFactory(NsxSslSocketFactoryProperties properties)
                    throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, KeyManagementException, IOException,
                    CertificateException {

        SSLContext sslContext = SSLContext.getInstance(properties.getProtocol());

        KeyStore truststore = loadStore(properties.getTruststorePath(), properties.getTruststoreType(), properties.getTruststorePassword());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(properties.getTmfAlgorithm());
        tmf.init(truststore);

        KeyStore keystore = loadStore(properties.getKeystorePath(), properties.getKeystoreType(), properties.getKeystorePassword());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(properties.getKmfAlgorithm());
        // The keystore password is reused as the password for the keys inside it, so the two must
        // match; a null keystore password fails here with a NullPointerException, even though
        // loading the store accepted it.
        kmf.init(keystore, properties.getKeystorePassword().toCharArray());
        KeyManager[] keyManagers = kmf.getKeyManagers();

        // A null SecureRandom makes the SSL provider use its default randomness source.
        sslContext.init(keyManagers, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    private static KeyStore loadStore(final String path, final String type, final String password)
                    throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException {
        KeyStore ks = KeyStore.getInstance(type);
        // A null password still loads the store, but KeyStore.load then skips its integrity check.
        final char[] passwordChars = password != null ? password.toCharArray() : null;

        // Try-with-resources closes the file even when load throws.
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            ks.load(in, passwordChars);
        }
        return ks;
    }
}
