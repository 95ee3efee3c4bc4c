/*
 * Contract for a supplier of a typed API client. The default builder takes the API client's Feign
 * builder and adds a 5xx-retrying error decoder, header-level SLF4J logging, the default retryer
 * and the internal header interceptor. It returns the builder unbuilt, so a target is still
 * needed.
 */
package com.vmware.nsx.pace.framework.restutils.feign.factory;

import com.vmware.nsx.pace.framework.restutils.feign.Constants;
import com.vmware.nsx.pace.framework.restutils.feign.error.DefaultNsxErrorDecoder;
import com.vmware.nsx.pace.rest.client.ApiClient;

import feign.Feign;
import feign.Logger;
import feign.Retryer;
import feign.slf4j.Slf4jLogger;

public interface ClientFactory<T extends ApiClient.Api> {

    T getClient();

    default Feign.Builder getBuilder() {
        return new ApiClient().getFeignBuilder()
                        .errorDecoder(new DefaultNsxErrorDecoder())
                        .logger(new Slf4jLogger())
                        .logLevel(Logger.Level.HEADERS)
                        .retryer(new Retryer.Default())
                        .requestInterceptor(new Constants.InternalApp2AppInterceptor());
    }
}
