// Stand-in for the host framework (not the host's code): string helpers.
package liquibase.util;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Joins the values, each written through the formatter.
     */
    public static String join(Collection<String> collection, String delimiter, Function<String, String> formatter) {
        return collection.stream().map(formatter).collect(Collectors.joining(delimiter));
    }
}
