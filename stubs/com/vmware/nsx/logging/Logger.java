package com.vmware.nsx.logging;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Stand-in for the logging module of the larger program: a logger per log id that hands every
 * call on to SLF4J, with the error id written in front of error messages.
 */
public class Logger {

    public static final Marker SYSLOG_MARKER = MarkerFactory.getMarker("SYSLOG");

    private final org.slf4j.Logger delegate;

    private Logger(LogMessageId id) {
        delegate = LoggerFactory.getLogger(id.name());
    }

    public static Logger getLogger(LogMessageId id) {
        return new Logger(id);
    }

    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    public void debug(String format, Object... args) {
        delegate.debug(format, args);
    }

    public void info(String format, Object... args) {
        delegate.info(format, args);
    }

    public void warn(String format, Object... args) {
        delegate.warn(format, args);
    }

    public void warn(Throwable t, String format, Object... args) {
        delegate.warn(format(format, args), t);
    }

    public void error(int errorId, String format, Object... args) {
        delegate.error("[" + errorId + "] " + format, args);
    }

    public void error(int errorId, Throwable t, String format, Object... args) {
        delegate.error("[" + errorId + "] " + format(format, args), t);
    }

    public void error(Marker marker, int errorId, Throwable t, String format, Object... args) {
        delegate.error(marker, "[" + errorId + "] " + format(format, args), t);
    }

    private static String format(String format, Object... args) {
        return MessageFormatter.arrayFormat(format, args).getMessage();
    }
}
