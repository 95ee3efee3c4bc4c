/*
 * Same builder setup as the plain client factory, but over TLS. It builds an SSLSocketFactory from
 * the given properties and installs a Feign default client that uses it with standard hostname
 * verification. Each checked failure from loading the stores or initializing the SSL context is
 * rewrapped as FeignClientInitException with the client-initialization error code. As a result,
 * callers handle one exception type, which getClient also declares.
 */
package com.vmware.nsx.pace.framework.restutils.feign.factory;

import com.vmware.nsx.pace.common.exceptions.FeignClientInitException;
import com.vmware.nsx.pace.common.exceptions.PaceErrorCode;
import com.vmware.nsx.pace.framework.restutils.feign.Constants;
import com.vmware.nsx.pace.framework.restutils.feign.SslStoreUtils;
import com.vmware.nsx.pace.framework.restutils.feign.error.DefaultNsxErrorDecoder;
import com.vmware.nsx.pace.framework.restutils.feign.properties.NsxSslSocketFactoryProperties;
import com.vmware.nsx.pace.rest.client.ApiClient;

import feign.Client;
import feign.Feign;
import feign.Logger;
import feign.Retryer;
import feign.slf4j.Slf4jLogger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

public interface HttpsClientFactory<T extends ApiClient.Api> {

    T getClient() throws FeignClientInitException;

    default Feign.Builder getBuilder(NsxSslSocketFactoryProperties sslSocketFactoryProperties) throws FeignClientInitException {
        try {
            // The socket factory is created before any builder setup, so a bad store or password
            // fails before anything else is configured; Apache's DefaultHostnameVerifier checks
            // the server certificate against the requested host.
            Client sslClient = new Client.Default(SslStoreUtils.createSslSocketFactory(sslSocketFactoryProperties), new DefaultHostnameVerifier());
            return new ApiClient().getFeignBuilder()
                            .errorDecoder(new DefaultNsxErrorDecoder())
                            .logger(new Slf4jLogger())
                            .logLevel(Logger.Level.HEADERS)
                            .retryer(new Retryer.Default())
                            .requestInterceptor(new Constants.InternalApp2AppInterceptor())
                            .client(sslClient);
        } catch (NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException | CertificateException | IOException
                        | KeyStoreException e) {
            // Keeps the original exception as the cause and reuses its message.
            throw new FeignClientInitException(e.getMessage(), PaceErrorCode.FEIGN_CLIENT_INITIALIZATION_EXCEPTION, e);
        }
    }
}
