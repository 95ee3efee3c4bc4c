package com.vmware.nsx.pace.common.exceptions;

import java.util.Arrays;

/**
 * Stand-in for the common exceptions module of the larger program: an unchecked error for a host
 * name that does not resolve. Its message names the error code and the arguments given, the host
 * among them.
 */
public class UnknownHostException extends RuntimeException {

    public UnknownHostException(Throwable cause, PaceErrorCode errorCode, Object... args) {
        super(errorCode + " " + Arrays.toString(args), cause);
    }
}
