// Stand-in for the host framework (not the host's code): creates the change registered in
// META-INF/services under a changelog name, the one of highest priority winning, as the host's
// changelog parser does.
package liquibase.change;

import java.util.ServiceLoader;

public class ChangeFactory {

    private static final ChangeFactory INSTANCE = new ChangeFactory();

    public static ChangeFactory getInstance() {
        return INSTANCE;
    }

    public Change create(String name) {
        ServiceLoader.Provider<Change> best = null;
        for (ServiceLoader.Provider<Change> provider : ServiceLoader.load(Change.class).stream().toList()) {
            DatabaseChange meta = provider.type().getAnnotation(DatabaseChange.class);
            if (meta.name().equals(name)
                    && (best == null || meta.priority() > best.type().getAnnotation(DatabaseChange.class).priority())) {
                best = provider;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("No change registered as " + name);
        }
        return best.get();
    }
}
