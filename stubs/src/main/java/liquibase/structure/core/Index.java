// Stand-in for the host framework (not the host's code): an index, as an object type to rank.
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public class Index extends AbstractDatabaseObject {
}
