package com.vmware.nsx.pace.framework.restutils;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 *     This class defines an end point client interface. To call an end point
 * type we need to implement this interface
 *
 */
public interface EndPointRestClient {

    /**
     * This method is used to send the rest request to one of the end point types.
     *
     * @param <T>
     * @param urlTemplate
     * @param method
     * @param request
     * @param responseType
     * @param uriVariables
     * @return
     */
   public <T> ResponseEntity<T> sendRequest(final String urlTemplate, final HttpMethod method, Object request,
                                              Class<T> responseType, final Object... uriVariables);
   /**
    * This method is used to send the rest request to one of the end point types.
    *
    * @param <T>
    * @param urlTemplate
    * @param method
    * @param request
    * @param responseType
    * @param uriVariables
    * @param httpHeaders
    * @return
    */
  public <T> ResponseEntity<T> sendRequest(final String urlTemplate, final HttpMethod method, Object request,
                                           Class<T> responseType, HttpHeaders httpHeaders, final Object... uriVariables);

  /**
   * This method is used to send the rest GET request to one of the end point types.
   *
   * @param <T>
   * @param urlTemplate
   * @param responseType
   * @return
   */
   public <T> ResponseEntity<T> sendGetRequest(final String urlTemplate, final Class<T> responseType);
}
