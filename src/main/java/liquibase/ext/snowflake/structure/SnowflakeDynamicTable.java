package liquibase.ext.snowflake.structure;

import liquibase.structure.AbstractDatabaseObject;

/**
 * A dynamic table: a table kept filled from its query. It is no host Table, because it depends
 * on what its query reads and is ordered with the views.
 */
public class SnowflakeDynamicTable extends AbstractDatabaseObject implements SnowflakeTableProperties {

    public void setTargetLag(String targetLag) {
        setAttribute("targetLag", targetLag);
    }

    public void setWarehouse(String warehouse) {
        setAttribute("warehouse", warehouse);
    }

    public void setRefreshMode(String refreshMode) {
        setAttribute("refreshMode", refreshMode);
    }

    public void setInitialize(String initialize) {
        setAttribute("initialize", initialize);
    }

    /**
     * The SELECT after AS, which the dependency parser reads as the "query" field.
     */
    public void setQuery(String query) {
        setAttribute("query", query);
    }

    public void setDataRetentionTimeInDays(Integer dataRetentionTimeInDays) {
        setAttribute("dataRetentionTimeInDays", dataRetentionTimeInDays);
    }
}
