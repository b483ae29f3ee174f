/*
 * Forwards log messages to an optional Logger under the single tag GslbCore and does nothing when
 * no logger was given, so callers can log without null checks.
 */
package app.gslb;

public class LogProxy {

    public Logger logger;

    public LogProxy(Logger logger) {
        this.logger = logger;
    }

    public void verbose(String message) {
        if (logger != null) {
            logger.verbose("GslbCore", message);
        }
    }

    public void debug(String message) {
        if (logger != null) {
            logger.debug("GslbCore", message);
        }
    }

    public void error(String message, Throwable cause) {
        if (logger != null) {
            logger.error("GslbCore", message, cause);
        }
    }

    /**
     * Same as the two-argument error, with a null cause.
     */
    public void error(String message) {
        if (logger != null) {
            logger.error("GslbCore", message, null);
        }
    }

    public void warn(String message) {
        if (logger != null) {
            logger.warn("GslbCore", message);
        }
    }

    public void info(String message) {
        if (logger != null) {
            logger.info("GslbCore", message);
        }
    }
    
}
