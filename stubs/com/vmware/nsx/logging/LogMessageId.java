package com.vmware.nsx.logging;

/**
 * Stand-in for the logging module of the larger program: the log id that names a component's
 * logger. Only the id that this library uses is here.
 */
public enum LogMessageId {
    NSX_INTELLIGENCE
}
