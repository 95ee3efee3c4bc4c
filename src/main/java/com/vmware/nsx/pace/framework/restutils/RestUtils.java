/*
 * Builds the RestTemplate used by this package's HTTP clients, and the header set for the
 * intelligence service. Spring injects endpoint.timeout through two instance setters that write
 * static fields, which the static getRestTemplate reads later, so templates built before that
 * injection get zero timeouts. Each template wraps its own Apache HttpClient, with an http-only
 * pooled connection manager, timeouts in milliseconds and three identity headers sent on every
 * request.
 */
package com.vmware.nsx.pace.framework.restutils;

import com.vmware.nsx.logging.LogMessageId;
import com.vmware.nsx.logging.Logger;
import com.vmware.nsx.pace.common.exceptions.PaceErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 *    Implements a utility class to provide microservices rest client wrapper.
 *
 */
@Deprecated
@Component
public class RestUtils {

   private static Logger logger = Logger.getLogger(LogMessageId.NSX_INTELLIGENCE);

   private static final String PRINCIPAL_IDENTITY_NAME = "nsx-intelligence";
   private static final String INTELLIGENCE_NODE_ID = "pace_node";
   private static final String ADMIN = "admin";

   /**
    * Holds seconds; getRestTemplate multiplies it by 1000.
    */
   private static int connectionTimeOut;

   /**
    * An instance setter writing a static field, so the value applies to every template built after
    * injection; the default is 60 seconds.
    */
   @Value("${endpoint.timeout:60}")
   public void setConnectionTimeout(int timeout) {
      connectionTimeOut = timeout;
   }

   public static int getConnectionTimeOut() {
      return connectionTimeOut;
   }

   private static int socketTimeOut;
   /**
    * Reads the same endpoint.timeout key as the connection timeout, so configuration cannot set
    * the two apart.
    */
   @Value("${endpoint.timeout:60}")
   public void setSocketTimeout(int timeout) {
      socketTimeOut = timeout;
   }

   public static int getSocketTimeOut() {
      return socketTimeOut;
   }

   public static RestTemplate getRestTemplate() {
      List<Header> headers = new ArrayList<>(3);
      headers.add(new BasicHeader("X-NSX-Username",
                               PRINCIPAL_IDENTITY_NAME));
      headers.add(new BasicHeader("X-NSX-Node-Id",
                               INTELLIGENCE_NODE_ID));
      headers.add(new BasicHeader("X-Nsx-Groups",
                                  "principal_identity"));
      logger.debug("Socket timeout is {} seconds, connection timeout is {} seconds", socketTimeOut, connectionTimeOut);
      try {
         // With the default 60, both the socket read and connect timeouts are 60000 ms; in Apache
         // HttpClient, 0 means no timeout.
         RequestConfig config = RequestConfig.custom()
                                    .setSocketTimeout(socketTimeOut * 1000)
                                    .setConnectTimeout(connectionTimeOut * 1000)
                                    .build();
            // The client applies the default headers itself, so they reach the server even when a
            // caller's HttpEntity has none.
            CloseableHttpClient client =  HttpClients.custom()
                                             .setConnectionManager(getHttpConnectionManager())
                                             .setDefaultRequestConfig(config)
                                             .setDefaultHeaders(headers)
                                             .build();
            return new RestTemplate(new HttpComponentsClientHttpRequestFactory(client));
      } catch (Exception e) {
         logger.error(Logger.SYSLOG_MARKER,
                      PaceErrorCode.CONDITION_PARAMETER_NULL.getId(),
                      e,
                      "Exception in creating rest template for NSX t connection");
      }
      return null;
   }

   /**
    * Only the http scheme is registered, so these clients open plain-socket connections only; each
    * call makes a separate pool.
    */
   private static HttpClientConnectionManager getHttpConnectionManager() {
      Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                                                  .register("http", PlainConnectionSocketFactory.getSocketFactory())
                                                  .build();
      return new PoolingHttpClientConnectionManager(registry);
   }

   /**
    * Returns new headers on each call: the admin user name, the enterprise-admin role flag, and
    * JSON content and accept types.
    */
   public static HttpHeaders getNsxIntelligenceHttpHeaders() {
      HttpHeaders httpHeaders = new HttpHeaders();
      httpHeaders.set("X-ROLE-ENTERPRISE_ADMIN",
                                          "1");
      httpHeaders.set("X-NSX-Username", RestUtils.ADMIN);
      httpHeaders.setContentType(MediaType.APPLICATION_JSON);
      httpHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
      return httpHeaders;
   }
}
