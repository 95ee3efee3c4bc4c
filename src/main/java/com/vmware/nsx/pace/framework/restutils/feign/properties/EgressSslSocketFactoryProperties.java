/*
 * Spring configuration bean that binds properties under the restclient.ssl.egress prefix, read
 * from egress-ssl-socket-factory.properties on the classpath. They fill nine string fields: the
 * TLS protocol, the key and trust manager algorithms, and the keystore and truststore paths,
 * passwords and types. Spring fills the fields through the setters, and the getters satisfy
 * NsxSslSocketFactoryProperties so SslStoreUtils can build a socket factory from this bean.
 * equals, hashCode and toString cover all nine fields.
 */
package com.vmware.nsx.pace.framework.restutils.feign.properties;

import java.util.Objects;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:egress-ssl-socket-factory.properties")
@ConfigurationProperties("restclient.ssl.egress")
public class EgressSslSocketFactoryProperties implements NsxSslSocketFactoryProperties {

    /**
     * Package-private fields; the protocol name is passed to SSLContext.getInstance.
     */
    String protocol;
    /**
     * Algorithm name passed to KeyManagerFactory.getInstance.
     */
    String kmfAlgorithm;
    /**
     * Algorithm name passed to TrustManagerFactory.getInstance.
     */
    String tmfAlgorithm;
    /**
     * File-system path opened with Files.newInputStream, not a classpath resource.
     */
    String keystorePath;
    String truststorePath;
    /**
     * Also used as the password of the keys, so it must be set for a socket factory to be built.
     */
    String keystorePassword;
    /**
     * May be null, in which case the truststore loads without an integrity check.
     */
    String truststorePassword;
    /**
     * Store format name passed to KeyStore.getInstance.
     */
    String keystoreType;
    String truststoreType;

    @Override
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getKmfAlgorithm() {
        return kmfAlgorithm;
    }

    public void setKmfAlgorithm(String kmfAlgorithm) {
        this.kmfAlgorithm = kmfAlgorithm;
    }

    @Override
    public String getTmfAlgorithm() {
        return tmfAlgorithm;
    }

    public void setTmfAlgorithm(String tmfAlgorithm) {
        this.tmfAlgorithm = tmfAlgorithm;
    }

    @Override
    public String getKeystorePath() {
        return keystorePath;
    }

    public void setKeystorePath(String keystorePath) {
        this.keystorePath = keystorePath;
    }

    @Override
    public String getTruststorePath() {
        return truststorePath;
    }

    public void setTruststorePath(String truststorePath) {
        this.truststorePath = truststorePath;
    }

    @Override
    public String getKeystorePassword() {
        return keystorePassword;
    }

    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    @Override
    public String getTruststorePassword() {
        return truststorePassword;
    }

    public void setTruststorePassword(String truststorePassword) {
        this.truststorePassword = truststorePassword;
    }

    @Override
    public String getKeystoreType() {
        return keystoreType;
    }

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    @Override
    public String getTruststoreType() {
        return truststoreType;
    }

    public void setTruststoreType(String truststoreType) {
        this.truststoreType = truststoreType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EgressSslSocketFactoryProperties that = (EgressSslSocketFactoryProperties) o;
        // Seven fields are compared by calling equals on this object's value, so a null there
        // throws NullPointerException; only the two passwords are compared null-safely.
        return protocol.equals(that.protocol) && kmfAlgorithm.equals(that.kmfAlgorithm) && tmfAlgorithm.equals(that.tmfAlgorithm)
                        && keystorePath.equals(that.keystorePath) && truststorePath.equals(that.truststorePath)
                        && Objects.equals(keystorePassword, that.keystorePassword)
                        && Objects.equals(truststorePassword, that.truststorePassword) && keystoreType.equals(that.keystoreType)
                        && truststoreType.equals(that.truststoreType);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal objects get equal hash codes.
        return Objects.hash(protocol,
                        kmfAlgorithm, tmfAlgorithm, keystorePath, truststorePath, keystorePassword, truststorePassword, keystoreType, truststoreType);
    }

    @Override
    public String toString() {
        // Lists all nine fields, the passwords as '****' when set; an unset one appears as 'null'.
        return "EgressSslSocketFactoryProperties{" + "protocol='" + protocol + '\'' + ", kmfAlgorithm='" + kmfAlgorithm + '\''
                        + ", tmfAlgorithm='" + tmfAlgorithm + '\'' + ", keystorePath='" + keystorePath + '\'' + ", truststorePath='" + truststorePath
                        + '\'' + ", keystorePassword='" + (keystorePassword == null ? null : "****") + '\''
                        + ", truststorePassword='" + (truststorePassword == null ? null : "****") + '\''
                        + ", keystoreType='" + keystoreType + '\'' + ", truststoreType='" + truststoreType + '\'' + '}';
    }
}
