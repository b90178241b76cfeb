// Stand-in for the host framework (not the host's code): an object of a database that snapshots
// hold and diffs compare.
package liquibase.structure;

import liquibase.serializer.LiquibaseSerializable;
import liquibase.structure.core.Schema;

public interface DatabaseObject extends LiquibaseSerializable {

    String getName();

    DatabaseObject setName(String name);

    Schema getSchema();

    /**
     * The objects this one belongs to, the nearest first; null where none is known.
     */
    DatabaseObject[] getContainingObjects();

    String getObjectTypeName();

    <T> T getAttribute(String attribute, Class<T> type);

    DatabaseObject setAttribute(String attribute, Object value);
}
