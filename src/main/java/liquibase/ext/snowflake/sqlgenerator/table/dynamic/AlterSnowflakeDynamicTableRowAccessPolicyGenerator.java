/*
 * Sets or removes row access policies on a dynamic table through the inherited row access policy
 * generator, given DYNAMIC TABLE as the object kind.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableRowAccessPolicyGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableRowAccessPolicyStatement;

public class AlterSnowflakeDynamicTableRowAccessPolicyGenerator
        extends AbstractAlterTableRowAccessPolicyGenerator<AlterSnowflakeDynamicTableRowAccessPolicyStatement> {

    public AlterSnowflakeDynamicTableRowAccessPolicyGenerator() {
        super("DYNAMIC TABLE");
    }
}
