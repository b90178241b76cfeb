/*
 * Adapts the change's AlterCollation object to the shared collation statement base, handing over
 * the new default DDL collation and the unset flag.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableCollationStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeStandardTableCollationStatement extends AbstractAlterTableCollationStatement {

    public AlterSnowflakeStandardTableCollationStatement(String catalogName, String schemaName, String tableName,
                                           boolean ifExists,
                                           AlterSnowflakeStandardTableChange.AlterCollation alterCollation) {
        // Both values pass through exactly as the getters return them; unlike the comment
        // statement, this constructor does no null-to-false conversion of the unset flag.
        super(catalogName, schemaName, tableName, ifExists, alterCollation.getNewDefaultDdlCollation(),
                alterCollation.getUnsetDefaultDdlCollation());
    }
}
