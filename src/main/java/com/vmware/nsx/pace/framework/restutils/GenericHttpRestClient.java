package com.vmware.nsx.pace.framework.restutils;

import com.vmware.nsx.logging.LogMessageId;
import com.vmware.nsx.logging.Logger;
import com.vmware.nsx.pace.common.exceptions.PaceErrorCode;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * This class implements an http based rest client. It can be used as the
 * generic rest client that uses http api calls.
 */
@Deprecated
@Configurable
public class GenericHttpRestClient implements EndPointRestClient {

   /**
    * Static and shared by all instances; the static getJsonString also checks its debug level.
    */
   private static Logger logger = Logger.getLogger(LogMessageId.NSX_INTELLIGENCE);

   /**
    * Counts extra attempts after the first: count runs 0..3, so there are at most four counted
    * attempts, and a 403 or 503 seen when count equals this value is rethrown.
    */
   private static final int NUMBER_OF_RETRIES = 3;
   private static final String HTTP = "http";
   // If the service is not ready to serve requests (503),
   // retry up to 4 minutes at 20 second intervals.
   private static final int SERVICE_UNAVAILABLE_RETRY_COUNT = 12;
   /**
    * In milliseconds: 20*1000 = 20000 ms is passed to Thread.sleep before each 503 retry.
    */
   private static final int SERVICE_UNAVAILABLE_RETRY_INTERVAL = 20*1000;

   /**
    * Built once per client, and each RestUtils template has its own connection pool, so clients do
    * not share pooled connections.
    */
   private RestTemplate restTemplate;
   private String hostName;
   private String protocol;


   public GenericHttpRestClient(String host) {
      this.hostName = host;
      this.restTemplate = RestUtils.getRestTemplate();
      this.protocol = HTTP;
      // Replaces the default converters, so bodies are written by JsonUtil's mapper, which drops
      // null and empty fields; the string converter is appended after it, so the JSON converter is
      // tried first.
      restTemplate.setMessageConverters(Collections.singletonList(JsonUtil.getMessageConverter()));
      restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
   }

   @Override
   public <T> ResponseEntity<T>  sendRequest(final String urlTemplate, final HttpMethod method,
                                             Object request, Class<T> responseType,
                                             final Object... uriVariables) {
      // Builds new application/json Content-Type and Accept headers for each call.
      return sendRequest(urlTemplate, method, request, responseType, getRequestHttpHeaders(), uriVariables);
   }

   @Override
   public <T> ResponseEntity<T>  sendRequest(final String urlTemplate, final HttpMethod method,
                                             Object request, Class<T> responseType, HttpHeaders httpHeaders,
                                             final Object... uriVariables) {
      int serviceUnavailableRetries=0;
      String finalUrl = protocol + "://" + hostName + urlTemplate;

      // The same entity is reused on every retry, so each attempt sends the same body and headers.
      HttpEntity<Object> requestEntity = new HttpEntity<Object>(request, httpHeaders);

      for (int count = 0; count <= NUMBER_OF_RETRIES; count++) {
         try {
            // Although this logs at info level, getJsonString passes the request object itself,
            // not JSON, unless debug is enabled.
            logger.info("API {} {} is called with request {} and httpHeaders {} and uriVariables {}", method, finalUrl,
                        (request != null)? getJsonString(request) : "null", httpHeaders, uriVariables);
            ResponseEntity<T> resp = restTemplate.exchange(finalUrl, method, requestEntity, responseType, uriVariables);
            logger.debug("Received Response from {}. Response: {}", hostName, getJsonString(resp));
            return resp;
         } catch (HttpClientErrorException e) {
            // A 403 is retried with no delay while count is 0, 1 or 2; at count 3 it is logged and
            // rethrown, so a 403 that persists gives four attempts.
            if (HttpStatus.FORBIDDEN.equals(e.getStatusCode()) && count < NUMBER_OF_RETRIES) {
               // Received error 403, will retry again
               logger.warn(e, "Authentication failure with {}, will retry", hostName);
            } else {
               logger.error(PaceErrorCode.CONNECTION_ERROR.getId(),
                            "Error in running REST API {} {} due to {}", method, finalUrl,
                            e);
               throw e;
            }
         } catch (HttpServerErrorException e) {
            if (HttpStatus.SERVICE_UNAVAILABLE.equals(e.getStatusCode())
                && count < NUMBER_OF_RETRIES) {
               logger.warn("Service unavailable attempt: {} retries left: {}", count, serviceUnavailableRetries);
               if (serviceUnavailableRetries < SERVICE_UNAVAILABLE_RETRY_COUNT) {
                  serviceUnavailableRetries++;
                  // Undoing the loop increment keeps a 503 from using up NUMBER_OF_RETRIES: at
                  // count 0, twelve 503s sleep twelve times and count stays 0; after that
                  // serviceUnavailableRetries is 12, so later 503s skip the sleep and advance
                  // count, and a 503 at count 3 is rethrown, which makes about sixteen attempts in
                  // all.
                  count--;
                  try {
                     Thread.sleep(SERVICE_UNAVAILABLE_RETRY_INTERVAL);
                  } catch (InterruptedException ie) {
                     ie.printStackTrace();
                     // Sets the interrupt flag again before rethrowing the 503 exception, so
                     // callers can still see the interruption.
                     Thread.currentThread().interrupt();
                     throw e;
                  }
               }
            } else  {
               throw e;
            }
         } catch (Throwable e) {
            // A java.net.UnknownHostException cause is rethrown as the project's
            // UnknownHostException with the UNKNOWN_HOST code and the host name. Exceptions thrown
            // from the HTTP error handlers above never reach this block, because a catch clause
            // does not catch what a sibling clause throws.
            if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
               throw new com.vmware.nsx.pace.common.exceptions.UnknownHostException(e.getCause(),
                                                                                  PaceErrorCode.UNKNOWN_HOST, hostName);
            } else {
               /*
                * Printing the stack trace on the console. logger is writing it to the file.
                * The default exception printing on the console is not showing full actual
                * stack trace.
                */
               try {
                  // The inner try throws e only to catch it again at once, so the result is one
                  // warning, the stack trace on standard error, and e rethrown unchanged.
                  logger.warn("REST API failed: {} {} {}", urlTemplate, method, getJsonString(request));
                  throw e;
               } catch (Throwable t) {
                  t.printStackTrace();
                  throw e;
               }
            }
         }
      }
      return null;
   }

   @Override
   public <T> ResponseEntity<T>  sendGetRequest(final String urlTemplate, final Class<T> responseType) {
      // Same URL form as sendRequest, but only the client's default headers are sent and no URI
      // variables are passed.
      String finalUrl = protocol + "://" + hostName + urlTemplate;
      int serviceUnavailableRetries=0;
      for (int count = 0; count <= NUMBER_OF_RETRIES; count++) {
         try {
            logger.debug("API {} {} called.", HttpMethod.GET, finalUrl);
            ResponseEntity<T> resp = restTemplate.getForEntity(finalUrl, responseType);
            logger.debug("Received Response from {}. Response:{}", hostName, getJsonString(resp));
            return resp;
         } catch (HttpClientErrorException e) {
            // Same 403 rule as sendRequest: immediate retries while count is below
            // NUMBER_OF_RETRIES, then logged and rethrown.
            if (HttpStatus.FORBIDDEN.equals(e.getStatusCode()) && count < NUMBER_OF_RETRIES) {
               // Received error 403, will retry again
               logger.warn(e, "Authentication failure with {}, will retry", hostName);
            } else {
               logger.error(PaceErrorCode.CONNECTION_ERROR.getId(),
                            "Error in running REST api GET {}:{}",
                            finalUrl, e.getStackTrace());

               throw e;
            }
         } catch (HttpServerErrorException e) {
            // Unlike sendRequest, this warning is logged for every server error, before the status
            // is checked.
            logger.warn("Service unavailable attempt: {} retries left: {}", count, serviceUnavailableRetries);
            if (HttpStatus.SERVICE_UNAVAILABLE.equals(e.getStatusCode())
                && count < NUMBER_OF_RETRIES) {
               if (serviceUnavailableRetries < SERVICE_UNAVAILABLE_RETRY_COUNT) {
                  serviceUnavailableRetries++;
                  // The same 503 wait budget as sendRequest: twelve 20-second sleeps for the whole
                  // call, after which 503s advance count without a pause.
                  count--;
                  try {
                     Thread.sleep(SERVICE_UNAVAILABLE_RETRY_INTERVAL);
                  } catch (InterruptedException ie) {
                     ie.printStackTrace();
                     Thread.currentThread().interrupt();
                     throw e;
                  }
               }
            } else {
               throw e;
            }
         } catch (Throwable e) {
            if (e.getCause() != null && e.getCause() instanceof UnknownHostException) {
               throw new com.vmware.nsx.pace.common.exceptions.UnknownHostException(e.getCause(),
                                                                                  PaceErrorCode.UNKNOWN_HOST, hostName);
            } else {
               /*
                * Printing the stack trace on the console. logger is writing it to the file.
                * The default exception printing on the console is not showing full actual
                * stack trace.
                */
               try {
                  logger.warn("REST API Get request failed: {}", urlTemplate);
                  throw e;
               } catch (Throwable t) {
                  t.printStackTrace();
                  throw e;
               }
            }
         }
      }
      return null;
   }

   /**
    * A new header object is built per call, declaring a JSON body and asking for a JSON response.
    */
   private HttpHeaders getRequestHttpHeaders() {
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_JSON);
      headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
      return headers;
   }

   /**
    * With debug off, null gives "null" and any other object is returned as is, for the logger to
    * format; with debug on, the value is serialized by JsonUtil, which gives "" if serialization
    * fails. Used for request bodies and for ResponseEntity values.
    */
   public static Object getJsonString(Object node) {
      if (!logger.isDebugEnabled()) {
         return node == null ? "null" : node;
      }
      return JsonUtil.getJsonString(node);
   }

}
