// Stand-in for the host framework (not the host's code): builds the objects of one type in a
// snapshot and adds them to the objects they belong to.
package liquibase.snapshot;

import liquibase.database.Database;
import liquibase.structure.DatabaseObject;

public interface SnapshotGenerator {

    int PRIORITY_NONE = -1;
    int PRIORITY_DEFAULT = 1;
    int PRIORITY_DATABASE = 5;
    int PRIORITY_ADDITIONAL = 50;

    /**
     * How strongly the generator claims the object type on the database; it serves the type only
     * with a priority above zero, and the highest serves first.
     */
    int getPriority(Class<? extends DatabaseObject> objectType, Database database);

    /**
     * The types whose snapshot this generator adds its objects to.
     */
    Class<? extends DatabaseObject>[] addsTo();

    /**
     * The generators that stop serving wherever this one serves.
     */
    Class<? extends SnapshotGenerator>[] replaces();
}
