// Stand-in for the host framework (not the host's code): a foreign key from its table to the
// table it references.
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public class ForeignKey extends AbstractDatabaseObject {

    public Table getForeignKeyTable() {
        return getAttribute("foreignKeyTable", Table.class);
    }

    public void setForeignKeyTable(Table foreignKeyTable) {
        setAttribute("foreignKeyTable", foreignKeyTable);
    }

    public Table getPrimaryKeyTable() {
        return getAttribute("primaryKeyTable", Table.class);
    }

    public void setPrimaryKeyTable(Table primaryKeyTable) {
        setAttribute("primaryKeyTable", primaryKeyTable);
    }
}
