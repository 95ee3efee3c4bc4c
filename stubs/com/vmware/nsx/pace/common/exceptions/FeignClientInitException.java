package com.vmware.nsx.pace.common.exceptions;

/**
 * Stand-in for the common exceptions module of the larger program: a Feign client that could not
 * be built.
 */
public class FeignClientInitException extends Exception {

    public FeignClientInitException(String message, PaceErrorCode errorCode, Throwable cause) {
        super(errorCode + ": " + message, cause);
    }
}
