/*
 * Client for the local intelligence service: its sendRequest overload without headers sends
 * RestUtils' intelligence headers instead of plain JSON headers, then runs the inherited retry
 * loop.
 */
package com.vmware.nsx.pace.framework.restutils;

import com.vmware.nsx.logging.LogMessageId;
import com.vmware.nsx.logging.Logger;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * This class implements http client for sending the request to the local
 * intelligence service
 */
@Deprecated
public class NsxIntelligenceServicesClient extends GenericHttpRestClient {

   private static Logger logger = Logger.getLogger(LogMessageId.NSX_INTELLIGENCE);

   /**
    * Package-private, so only classes in this package, such as RestClientFactory, create
    * instances.
    */
   NsxIntelligenceServicesClient(final String host) {
      super(host);
   }

   @Override
   public <T> ResponseEntity<T> sendRequest(final String urlTemplate, final HttpMethod method,
                                            final Object request, final Class<T> responseType,
                                            final Object... uriVariables) {
      // sendGetRequest is not overridden, so GET calls made through it do not carry these headers.
      return sendRequest(urlTemplate, method, request, responseType,
                         RestUtils.getNsxIntelligenceHttpHeaders(), uriVariables);
   }

}
