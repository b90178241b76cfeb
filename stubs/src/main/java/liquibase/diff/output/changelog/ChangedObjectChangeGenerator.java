// Stand-in for the host framework (not the host's code): changes for an object that exists on both
// sides but differs.
package liquibase.diff.output.changelog;

import liquibase.change.Change;
import liquibase.database.Database;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.output.DiffOutputControl;
import liquibase.structure.DatabaseObject;

public interface ChangedObjectChangeGenerator extends ChangeGenerator {

    Change[] fixChanged(DatabaseObject changedObject, ObjectDifferences differences, DiffOutputControl control,
                        Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain);
}
