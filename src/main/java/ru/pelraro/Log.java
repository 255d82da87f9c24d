package ru.pelraro;

/** Logger of a class, configured by its {@link LogConfig}; the app logs nothing through it yet. */
public class Log {

    public enum Level {
        V, D, I, W, E
    }

    public @interface LogConfig {
        Level logLevel();

        String logTag();
    }

    public static Log getLog(Class<?> owner) {
        return new Log();
    }
}
