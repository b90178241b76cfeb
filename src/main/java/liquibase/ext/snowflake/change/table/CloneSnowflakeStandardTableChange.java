/*
 * Liquibase change that clones an ordinary Snowflake table. It uses the same source and target
 * naming and optional time-travel clause as the dynamic-table clone, adds a temporary flag, and
 * has no target lag or warehouse. On each run the parsed fields are copied into a single statement
 * object without any validation here.
 */
package liquibase.ext.snowflake.change.table;

import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.snowflake.change.AbstractSnowflakeChange;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.statement.table.CloneSnowflakeStandardTableStatement;
import liquibase.statement.SqlStatement;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@DatabaseChange(name = "cloneTable", description = "Clone a Snowflake table with optional time travel", priority = 5, since = "5.0")
public class CloneSnowflakeStandardTableChange extends AbstractSnowflakeChange {

    private String sourceCatalogName;
    private String sourceSchemaName;
    private String sourceTableName;

    private String targetCatalogName;
    private String targetSchemaName;
    private String targetTableName;

    private Boolean replaceIfExists;
    private Boolean ifNotExists;
    private Boolean copyGrants;
    /**
     * Kept separate from isTransient; both are passed on as independent flags, and this code does
     * not stop both from being true at once.
     */
    private Boolean temporary;
    private Boolean isTransient;

    private TimeTravelClause timeTravelClause;

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // The argument order must match the statement constructor. Temporary comes before
        // isTransient and both are boolean, so swapping them would still compile but would mark
        // the wrong table kind. As in the dynamic clone, a null flag becomes false.
        return new SqlStatement[] {
                new CloneSnowflakeStandardTableStatement(
                        sourceCatalogName,
                        sourceSchemaName,
                        sourceTableName,
                        targetCatalogName,
                        targetSchemaName,
                        targetTableName,
                        Boolean.TRUE.equals(replaceIfExists),
                        Boolean.TRUE.equals(ifNotExists),
                        Boolean.TRUE.equals(copyGrants),
                        Boolean.TRUE.equals(temporary),
                        Boolean.TRUE.equals(isTransient),
                        timeTravelClause
                )
        };
    }

    @Override
    public String getConfirmationMessage() {
        // Catalog and schema are left out of the message, so a missing source or target name
        // appears as the word null.
        return String.format("Table %s cloned to %s", sourceTableName, targetTableName);
    }
}
