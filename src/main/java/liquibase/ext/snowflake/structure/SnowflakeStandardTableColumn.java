/*
 * Holds the identity, uniqueness and computed settings of a standard-table column as named
 * attributes, so a diff compares them like any other column attribute.
 */
package liquibase.ext.snowflake.structure;

public class SnowflakeStandardTableColumn extends AbstractSnowflakeTableColumn<SnowflakeStandardTable> {

    public void setAutoIncrement(Boolean autoIncrement) {
        setAttribute("autoIncrement", autoIncrement);
    }

    public void setAutoIncrementStart(Long autoIncrementStart) {
        setAttribute("autoIncrementStart", autoIncrementStart);
    }

    public void setAutoIncrementIncrement(Long autoIncrementIncrement) {
        setAttribute("autoIncrementIncrement", autoIncrementIncrement);
    }

    /**
     * ORDER or NOORDER.
     */
    public void setAutoIncrementOrder(String autoIncrementOrder) {
        setAttribute("autoIncrementOrder", autoIncrementOrder);
    }

    /**
     * A difference in this flag becomes a unique constraint added to or dropped from this one
     * column of its table.
     */
    public void setUnique(Boolean unique) {
        setAttribute("unique", unique);
    }

    /**
     * A computed column keeps its formula as its default value.
     */
    public void setComputed(Boolean computed) {
        setAttribute("computed", computed);
    }
}
