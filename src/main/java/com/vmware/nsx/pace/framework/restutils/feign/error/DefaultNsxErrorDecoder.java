package com.vmware.nsx.pace.framework.restutils.feign.error;

import feign.Response;
import feign.RetryableException;
import feign.codec.ErrorDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

/**
 * ErrorDecoder which overrides behavior of {@link ErrorDecoder.Default} for 5xx responses. 5xx responses from the remote server are
 * retried by returning a {@link RetryableException}, whereas all other responses are decoded to whatever the default decoder does.
 */
public class DefaultNsxErrorDecoder implements ErrorDecoder {

    /**
     * Every decoded error response is logged at error level, including 5xx ones that will then be
     * retried.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DefaultNsxErrorDecoder.class);

    private static final ErrorDecoder defaultErrorDecoder = new Default();

    /**
     * Creates an exception to be thrown for the given method and HTTP {@link Response}. <br>
     * For a 5xx response the default exception is wrapped in a &quot;RetryableException&quot;; otherwise it is returned as is.
     */
    @Override
    public Exception decode(String methodKey, Response response) {
        LOG.error("Got {} response from {}, response body could not be read", response, methodKey);
        // The default decoder runs first so that the retry wraps an exception that still carries
        // the status and body detail.
        final Exception defaultException = defaultErrorDecoder.decode(methodKey, response);
        if (HttpStatus.Series.resolve(response.status()) == HttpStatus.Series.SERVER_ERROR) {
            // A null retry-after leaves the delay to the configured Retryer.
            return new RetryableException("Server Error", response.request().httpMethod(), defaultException, null);
        } else {
            return defaultException;
        }
    }
}
