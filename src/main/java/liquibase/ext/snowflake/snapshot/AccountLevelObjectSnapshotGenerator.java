package liquibase.ext.snowflake.snapshot;

import java.util.Collection;

import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.SnapshotGeneratorChain;
import liquibase.structure.DatabaseObject;

/**
 * Interface for generators that snapshot account-level database objects (objects that are not attached to a specific schema).
 *
 * @param <T> the type of DatabaseObject this generator handles
 */
public interface AccountLevelObjectSnapshotGenerator<T extends DatabaseObject> extends SnapshotGenerator  {

    /**
     * Discovers account-level objects from the database.
     *
     * @param database the database to discover objects from
     * @param chain the snapshot generator chain
     * @return collection of discovered account-level objects
     * @throws DatabaseException if there's an error querying the database
     */
    Collection<T> discoverAccountLevelObjects(Database database, SnapshotGeneratorChain chain) throws DatabaseException;

    /**
     * Adds discovered account-level objects to the snapshot.
     *
     * @param snapshot the database snapshot to add objects to
     * @param accountLevelObjects the objects to add to the snapshot
     * @throws DatabaseException if there's an error adding objects to the snapshot
     */
    void addAccountLevelObjectsToSnapshot(DatabaseSnapshot snapshot, Collection<T> accountLevelObjects) throws DatabaseException;

    /**
     * Returns the type of object this generator handles.
     *
     * @return the class of object this generator handles
     */
    Class<T> getAccountLevelObjectType();
}
