// Stand-in for the host framework (not the host's code): the scope that hands out singletons,
// loggers and values set for the current run.
package liquibase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import liquibase.logging.Logger;

public class Scope {

    private static final Scope ROOT = new Scope(null, Map.of());
    private static final ThreadLocal<Scope> CURRENT = ThreadLocal.withInitial(() -> ROOT);

    private final Scope parent;
    private final Map<String, Object> values;
    private final Map<Class<?>, Object> singletons = new ConcurrentHashMap<>();

    private Scope(Scope parent, Map<String, Object> values) {
        this.parent = parent;
        this.values = values;
    }

    public static Scope getCurrentScope() {
        return CURRENT.get();
    }

    /**
     * Runs the block in a child scope that sees the given values on top of this one's.
     */
    public static void child(Map<String, Object> values, Runnable block) {
        Scope previous = CURRENT.get();
        CURRENT.set(new Scope(previous, new HashMap<>(values)));
        try {
            block.run();
        } finally {
            CURRENT.set(previous);
        }
    }

    public <T> T get(String key, Class<T> type) {
        for (Scope scope = this; scope != null; scope = scope.parent) {
            if (scope.values.containsKey(key)) {
                return type.cast(scope.values.get(key));
            }
        }
        return null;
    }

    /**
     * One instance per class for the whole run, made with its no-argument constructor.
     */
    public <T> T getSingleton(Class<T> type) {
        return type.cast(ROOT.singletons.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + t.getName(), e);
            }
        }));
    }

    public Logger getLog(Class<?> type) {
        return new Logger(type);
    }
}
