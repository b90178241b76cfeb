/*
 * Adapts the change's AlterRowAccessPolicy object to the shared row access policy statement base,
 * passing the policy name, the on value, and the drop and drop-all flags.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableRowAccessPolicyStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeStandardTableRowAccessPolicyStatement extends AbstractAlterTableRowAccessPolicyStatement {

    public AlterSnowflakeStandardTableRowAccessPolicyStatement(String catalogName, String schemaName, String tableName,
                                                 boolean ifExists,
                                                 AlterSnowflakeStandardTableChange.AlterRowAccessPolicy alterRowAccessPolicy) {
        // The values go through unchanged and in positional order; unlike the join and aggregation
        // policy statements, no null flag is mapped to false here.
        super(catalogName, schemaName, tableName, ifExists, alterRowAccessPolicy.getPolicyName(),
                alterRowAccessPolicy.getOn(), alterRowAccessPolicy.getDropPolicy(),
                alterRowAccessPolicy.getDropAllPolicies());
    }
}
