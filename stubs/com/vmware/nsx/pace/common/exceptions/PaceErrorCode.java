package com.vmware.nsx.pace.common.exceptions;

/**
 * Stand-in for the common exceptions module of the larger program: the error codes that this
 * library reports, each with the id that its log lines carry.
 */
public enum PaceErrorCode {
    CONNECTION_ERROR(1001),
    UNKNOWN_HOST(1002),
    JSON_CONVERSION_FAILED(1003),
    CONDITION_PARAMETER_NULL(1004),
    FEIGN_CLIENT_INITIALIZATION_EXCEPTION(1005);

    private final int id;

    PaceErrorCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
