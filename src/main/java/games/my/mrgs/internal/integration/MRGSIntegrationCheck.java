/*
 * Lazily creates one diagnostic object per class through its no-argument constructor, and returns
 * that same object on later calls.
 */
package games.my.mrgs.internal.integration;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one diagnostic record per class; the SDK's modules note in them what they did.
 */
public final class MRGSIntegrationCheck {

    private static final Map<Class<?>, Object> diagnostics = new HashMap<>();

    private MRGSIntegrationCheck() {
    }

    public static synchronized <T> T getDiagnosticInfo(Class<T> type) {
        Object info = diagnostics.get(type);
        if (info == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                // setAccessible lets a private constructor be used too. A missing or failing
                // constructor becomes an IllegalStateException, and nothing is cached for that
                // class.
                constructor.setAccessible(true);
                info = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Couldn't create diagnostic " + type.getName(), e);
            }
            diagnostics.put(type, info);
        }
        return type.cast(info);
    }
}
