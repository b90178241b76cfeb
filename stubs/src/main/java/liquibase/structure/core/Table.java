// Stand-in for the host framework (not the host's code): a table, as an object type to escape
// names for.
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public class Table extends AbstractDatabaseObject {
}
