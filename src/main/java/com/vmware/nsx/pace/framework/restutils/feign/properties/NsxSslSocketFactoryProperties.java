/*
 * Read-only view of the nine TLS settings SslStoreUtils needs; the egress and in-cluster property
 * beans both implement it.
 */
package com.vmware.nsx.pace.framework.restutils.feign.properties;

public interface NsxSslSocketFactoryProperties {

    String getProtocol();

    String getKmfAlgorithm();

    String getTmfAlgorithm();

    String getKeystorePath();

    String getTruststorePath();

    String getKeystorePassword();

    String getTruststorePassword();

    String getKeystoreType();

    String getTruststoreType();
}
