/*
 * Gives the shared ALTER TABLE row access policy generator the object keyword "TABLE" for standard
 * tables. Validation and rendering come entirely from AbstractAlterTableRowAccessPolicyGenerator.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableRowAccessPolicyGenerator;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableRowAccessPolicyStatement;

public class AlterSnowflakeStandardTableRowAccessPolicyGenerator
        extends AbstractAlterTableRowAccessPolicyGenerator<AlterSnowflakeStandardTableRowAccessPolicyStatement> {

    public AlterSnowflakeStandardTableRowAccessPolicyGenerator() {
        super("TABLE");
    }
}
