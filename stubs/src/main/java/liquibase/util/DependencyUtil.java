// Stand-in for the host framework (not the host's code): the graph of what must come before what.
package liquibase.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

public final class DependencyUtil {

    private DependencyUtil() {
    }

    /**
     * Each edge runs from an object to one that depends on it, so the first is created first.
     */
    @Getter
    public static class DependencyGraph {

        private final Map<String, Set<String>> edges = new HashMap<>();

        public void add(String from, String to) {
            edges.computeIfAbsent(from, node -> new HashSet<>()).add(to);
        }
    }
}
