// Stand-in for the host framework (not the host's code): turns what a diff found about objects of
// some types into changes.
package liquibase.diff.output.changelog;

import liquibase.database.Database;
import liquibase.structure.DatabaseObject;

public interface ChangeGenerator {

    int PRIORITY_NONE = -1;
    int PRIORITY_DATABASE = 5;

    /**
     * How strongly the generator claims the object type on the database; it serves the type only
     * with a priority above zero, and the highest serves first.
     */
    int getPriority(Class<? extends DatabaseObject> objectType, Database database);

    /**
     * The types whose changes must come before this generator's; null for none.
     */
    Class<? extends DatabaseObject>[] runAfterTypes();

    /**
     * The types whose changes must come after this generator's; null for none.
     */
    Class<? extends DatabaseObject>[] runBeforeTypes();
}
