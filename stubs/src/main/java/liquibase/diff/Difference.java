// Stand-in for the host framework (not the host's code): how one field of an object differs
// between the reference and the compared database.
package liquibase.diff;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Difference {

    private final Object referenceValue;
    private final Object comparedValue;
}
