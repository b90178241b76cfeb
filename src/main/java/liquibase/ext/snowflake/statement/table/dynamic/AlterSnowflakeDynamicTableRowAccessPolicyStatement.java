/*
 * Turns a dynamic-table row-access-policy change into a statement by forwarding the table
 * coordinates, the policy name, its on value, and the drop-one and drop-all flags to the shared
 * row-access-policy base; it keeps no state of its own.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableRowAccessPolicyStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeDynamicTableRowAccessPolicyStatement extends AbstractAlterTableRowAccessPolicyStatement {

    /**
     * Values go in the parent's parameter order with no conversion, so a null in the change
     * reaches the parent as null.
     */
    public AlterSnowflakeDynamicTableRowAccessPolicyStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterRowAccessPolicy alterRowAccessPolicy) {
        super(
                catalogName,
                schemaName,
                tableName,
                ifExists,
                alterRowAccessPolicy.getPolicyName(), 
                alterRowAccessPolicy.getOn(), 
                alterRowAccessPolicy.getDropPolicy(), 
                alterRowAccessPolicy.getDropAllPolicies()
        );
    }
}
