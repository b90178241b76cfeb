// Stand-in for the host framework (not the host's code): the fields in which one object differs
// between the reference and the compared database.
package liquibase.diff;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectDifferences {

    private final Map<String, Difference> differences = new LinkedHashMap<>();

    public void addDifference(String field, Object referenceValue, Object comparedValue) {
        differences.put(field, new Difference(referenceValue, comparedValue));
    }

    public boolean isDifferent(String field) {
        return differences.containsKey(field);
    }

    public Difference getDifference(String field) {
        return differences.get(field);
    }
}
