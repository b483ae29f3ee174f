/*
 * Implements Logger with every method left empty, so error, info, warn, debug and verbose messages
 * from the GslbClient are discarded.
 */
package app.download;

import app.gslb.Logger;

public class NullErrorLogger implements Logger {

    @Override
    public void error(String message, String status, Throwable throwable) {
    }

    @Override
    public void info(String type, String message) {

    }

    @Override
    public void warn(String type, String message) {

    }

    @Override
    public void debug(String type, String message) {

    }

    @Override
    public void verbose(String type, String message) {

    }
}
