/*
 * Wraps a dynamic-table clustering change as a statement by passing the table coordinates and four
 * clustering values to the shared table-clustering base; it adds no state of its own.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableClusteringStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeDynamicTableClusteringStatement extends AbstractAlterTableClusteringStatement {

    /**
     * Each getter's value lands in the parent parameter at the same position, so reordering these
     * arguments changes which clustering action is recorded.
     */
    public AlterSnowflakeDynamicTableClusteringStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterClustering alterClustering) {
        super(catalogName, schemaName, tableName, ifExists, alterClustering.getClusterBy(), alterClustering.getSuspendRecluster(), alterClustering.getResumeRecluster(), alterClustering.getDropClusteringKey());
    }
}
