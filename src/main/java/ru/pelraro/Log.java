package ru.pelraro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Logger of a class; its tag and level come from the class's {@link LogConfig}.
 */
public class Log {

    public enum Level {
        V, D, I, W, E
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface LogConfig {
        Level logLevel();

        String logTag();
    }

    private final String tag;
    private final Level level;

    private Log(String tag, Level level) {
        this.tag = tag;
        this.level = level;
    }

    public static Log getLog(Class<?> owner) {
        LogConfig config = owner.getAnnotation(LogConfig.class);
        return config == null ? new Log(owner.getSimpleName(), Level.D) : new Log(config.logTag(), config.logLevel());
    }
}
