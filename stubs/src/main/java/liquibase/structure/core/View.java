// Stand-in for the host framework (not the host's code): a view and the query that defines it.
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public class View extends AbstractDatabaseObject {

    public String getDefinition() {
        return getAttribute("definition", String.class);
    }

    public void setDefinition(String definition) {
        setAttribute("definition", definition);
    }
}
