/*
 * Declares a static formatLogEvent hook for SLF4J events; it returns null.
 */
package logging;

import org.slf4j.event.LoggingEvent;

public abstract class LogFormatter {
    public static String formatLogEvent(LoggingEvent event) {
        return null;
    }
}
