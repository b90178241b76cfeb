// Stand-in for the host framework (not the host's code): the base of the generators that snapshot
// over JDBC. A generator serves its own type by default and adds to the types it names.
package liquibase.snapshot.jvm;

import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.structure.DatabaseObject;

public abstract class JdbcSnapshotGenerator implements SnapshotGenerator {

    private final Class<? extends DatabaseObject> defaultFor;
    private final Class<? extends DatabaseObject>[] addsTo;

    protected JdbcSnapshotGenerator(Class<? extends DatabaseObject> defaultFor, Class<? extends DatabaseObject>[] addsTo) {
        this.defaultFor = defaultFor;
        this.addsTo = addsTo;
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (defaultFor.isAssignableFrom(objectType)) {
            return PRIORITY_DEFAULT;
        }
        for (Class<? extends DatabaseObject> type : addsTo) {
            if (type.isAssignableFrom(objectType)) {
                return PRIORITY_ADDITIONAL;
            }
        }
        return PRIORITY_NONE;
    }

    @Override
    public Class<? extends DatabaseObject>[] addsTo() {
        return addsTo;
    }

    @Override
    public Class<? extends SnapshotGenerator>[] replaces() {
        return null;
    }

    /**
     * Completes an object of the generator's own type found in the database.
     */
    protected abstract DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot)
            throws DatabaseException, InvalidExampleException;

    /**
     * Finds the generator's objects that belong to an object of a type it adds to.
     */
    protected abstract void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot)
            throws DatabaseException, InvalidExampleException;
}
