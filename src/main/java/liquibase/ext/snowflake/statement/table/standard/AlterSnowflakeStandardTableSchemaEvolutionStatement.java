/*
 * Holds a table's schema evolution alteration, copied from the change's AlterSchemaEvolution
 * object: an optional new enable value and an unset flag.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class AlterSnowflakeStandardTableSchemaEvolutionStatement extends AbstractSnowflakeTableStatement {

    /**
     * Boxed so that null can mean no new value was given, kept apart from an explicit true or
     * false.
     */
    private Boolean newEnableSchemaEvolution;
    private boolean unsetEnableSchemaEvolution;

    public AlterSnowflakeStandardTableSchemaEvolutionStatement(String catalogName, String schemaName, String tableName,
                                                 boolean ifExists,
                                                 AlterSnowflakeStandardTableChange.AlterSchemaEvolution alterSchemaEvolution) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newEnableSchemaEvolution = alterSchemaEvolution.getNewEnableSchemaEvolution();
        // A missing unset flag becomes false, while the new enable value keeps its null.
        this.unsetEnableSchemaEvolution = Boolean.TRUE.equals(alterSchemaEvolution.getUnsetEnableSchemaEvolution());
    }
}
