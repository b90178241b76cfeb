// Stand-in for the host framework (not the host's code): what the changes written from a diff
// carry besides object names.
package liquibase.diff.output;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DiffOutputControl {

    private final Boolean includeCatalog;
    private final Boolean includeSchema;
}
