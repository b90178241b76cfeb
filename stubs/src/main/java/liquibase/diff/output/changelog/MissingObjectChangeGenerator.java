// Stand-in for the host framework (not the host's code): changes that create an object the
// reference has and the compared database lacks.
package liquibase.diff.output.changelog;

import liquibase.change.Change;
import liquibase.database.Database;
import liquibase.diff.output.DiffOutputControl;
import liquibase.structure.DatabaseObject;

public interface MissingObjectChangeGenerator extends ChangeGenerator {

    Change[] fixMissing(DatabaseObject missingObject, DiffOutputControl control,
                        Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain);
}
