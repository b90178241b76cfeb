// Stand-in for the host framework (not the host's code): a catalog (a Snowflake database).
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public class Catalog extends AbstractDatabaseObject {

    public Catalog() {
    }

    public Catalog(String name) {
        setName(name);
    }
}
