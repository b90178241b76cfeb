// Stand-in for the host framework (not the host's code): a logger that writes through
// java.util.logging.
package liquibase.logging;

import java.util.logging.Level;

/**
 * Liquibase's Logger is an interface obtained through its scope; this stub is a class built
 * straight from a type.
 */
public class Logger {

    private final java.util.logging.Logger delegate;

    public Logger(Class<?> type) {
        this.delegate = java.util.logging.Logger.getLogger(type.getName());
    }

    public void info(String message) {
        delegate.log(Level.INFO, message);
    }

    public void warning(String message) {
        delegate.log(Level.WARNING, message);
    }

    public void warning(String message, Throwable e) {
        delegate.log(Level.WARNING, message, e);
    }

    public void fine(String message) {
        delegate.log(Level.FINE, message);
    }

    public void fine(String message, Throwable e) {
        delegate.log(Level.FINE, message, e);
    }
}
