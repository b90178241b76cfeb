// Stand-in for the host framework (not the host's code): a column of a table or view, with the
// values every column has.
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public class Column extends AbstractDatabaseObject {

    public void setType(DataType type) {
        setAttribute("type", type);
    }

    public void setNullable(Boolean nullable) {
        setAttribute("nullable", nullable);
    }

    public void setRemarks(String remarks) {
        setAttribute("remarks", remarks);
    }

    public void setDefaultValue(Object defaultValue) {
        setAttribute("defaultValue", defaultValue);
    }

    /**
     * The column's position in its table or view, from 1.
     */
    public void setOrder(Integer order) {
        setAttribute("order", order);
    }
}
