// Stand-in for the host framework (not the host's code): base of the functions and procedures,
// whose body is their source text.
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public abstract class StoredDatabaseLogic extends AbstractDatabaseObject {

    public String getBody() {
        return getAttribute("body", String.class);
    }

    public void setBody(String body) {
        setAttribute("body", body);
    }
}
