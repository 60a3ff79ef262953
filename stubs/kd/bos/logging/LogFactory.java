// Stand-in for the host platform's log factory: loggers that print warnings and errors to standard error.
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        return new Log() {
            // This stub drops info messages, unlike the host platform's logger, which records
            // them.
            @Override
            public void info(String message, Object... args) {
            }

            @Override
            public void warn(String message, Object... args) {
                print("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                print("ERROR", message, args);
            }

            private void print(String level, String message, Object... args) {
                System.err.println(level + " " + owner.getSimpleName() + ": " + message + " "
                        + java.util.Arrays.toString(args));
            }
        };
    }
}
