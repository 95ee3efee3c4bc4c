package com.vmware.nsx.pace.framework.restutils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Service;

/**
 *        This class returns instances of different types of the rest clients.
 * which can be used to access different type of the end points.
 *
 */

@Deprecated
@Service
@PropertySource("classpath:rest-client.properties")
public class RestClientFactory {

   @Value("${napi.host:127.0.0.1:7441}")
   private String localNapiEndpoint;

   @Value("${nsx.intelligence.localhost:127.0.0.1:7447}")
   private String localNsxIntelligenceEndpoint;


   /**
    * This method returns an instance of napi rest client. The napi rest client can be
    * used to send rest requests to napi.
    *
    * @return
    */
   public EndPointRestClient getLocalNapiRestClient()  {
      // Each call builds a new client with its own RestTemplate and connection pool.
      return new GenericHttpRestClient(localNapiEndpoint);
   }

   /**
    * Returns an instance of client for the local intelligence service.
    * @return
    */
   public EndPointRestClient getServiceClient() {
      // The client adds the intelligence role and username headers to requests made through the
      // overload without headers.
      return new NsxIntelligenceServicesClient(localNsxIntelligenceEndpoint);
   }
}
