/*
 * Liquibase change that clones a Snowflake dynamic table from a source name to a target name,
 * optionally at a time-travel point. Lombok accessors let the changelog parser fill the fields.
 * generateStatements then packs them into one statement object for a SQL generator to render.
 * Nothing here validates input, so a missing source or target name is passed on as null.
 */
package liquibase.ext.snowflake.change.table;

import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.snowflake.change.AbstractSnowflakeChange;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.statement.table.CloneSnowflakeDynamicTableStatement;
import liquibase.statement.SqlStatement;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@DatabaseChange(name = "cloneDynamicTable", description = "Clone a Snowflake dynamic table with optional time travel", priority = 5, since = "5.0")
public class CloneSnowflakeDynamicTableChange extends AbstractSnowflakeChange {

    private String sourceCatalogName;
    private String sourceSchemaName;
    private String sourceTableName;

    private String targetCatalogName;
    private String targetSchemaName;
    private String targetTableName;

    private Boolean replaceIfExists;
    private Boolean ifNotExists;
    private Boolean copyGrants;
    private Boolean isTransient;

    /**
     * Target lag and warehouse are specific to dynamic tables and are passed on unchanged, so an
     * unset value stays null; unlike the flags, they get no default.
     */
    private String targetLag;
    private String warehouse;

    private TimeTravelClause timeTravelClause;

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // Boolean.TRUE.equals turns each unset flag into false before it reaches the statement.
        // For example, when ifNotExists is left out of the changelog it is null, so false is
        // passed and no exception is thrown.
        return new SqlStatement[] {
                new CloneSnowflakeDynamicTableStatement(
                        sourceCatalogName,
                        sourceSchemaName,
                        sourceTableName,
                        targetCatalogName,
                        targetSchemaName,
                        targetTableName,
                        Boolean.TRUE.equals(replaceIfExists),
                        Boolean.TRUE.equals(ifNotExists),
                        Boolean.TRUE.equals(copyGrants),
                        Boolean.TRUE.equals(isTransient),
                        targetLag,
                        warehouse,
                        timeTravelClause
                )
        };
    }

    @Override
    public String getConfirmationMessage() {
        // Only the bare table names are shown, without catalog or schema; a name that was never
        // set prints as null.
        return String.format("Dynamic table %s cloned to %s", sourceTableName, targetTableName);
    }
}
