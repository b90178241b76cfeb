/*
 * Adapts the change's AlterClustering object to the shared clustering statement base, passing its
 * cluster-by value and its suspend, resume and drop-clustering-key settings straight through.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableClusteringStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeStandardTableClusteringStatement extends AbstractAlterTableClusteringStatement {
    public AlterSnowflakeStandardTableClusteringStatement(String catalogName, String schemaName, String tableName,
                                            boolean ifExists, AlterSnowflakeStandardTableChange.AlterClustering alterClustering) {
        // The arguments are positional, so the order clusterBy, suspend, resume, drop must match
        // the base constructor; no null-to-false mapping is done here.
        super(catalogName, schemaName, tableName, ifExists, alterClustering.getClusterBy(),
                alterClustering.getSuspendRecluster(), alterClustering.getResumeRecluster(),
                alterClustering.getDropClusteringKey());
    }
}
