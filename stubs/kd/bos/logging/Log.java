// Stand-in for the host platform's logger.
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    default void warn(Throwable throwable) {
        warn(String.valueOf(throwable));
    }

    default void error(Throwable error) {
        error(String.valueOf(error));
    }

    /** The stand-in logs no debug output. */
    default boolean isDebugEnabled() {
        return false;
    }
}
