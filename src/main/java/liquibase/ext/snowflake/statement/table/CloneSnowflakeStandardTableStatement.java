/*
 * Holds every input of a standard-table clone, readable only through getters. These are the source
 * and target names, the creation flags including temporary and transient, and a time-travel
 * clause.
 */
package liquibase.ext.snowflake.statement.table;

import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The fields are declared in the order CloneSnowflakeStandardTableChange passes them to the
 * constructor.
 */
@Getter
@AllArgsConstructor
public class CloneSnowflakeStandardTableStatement extends AbstractSqlStatement {

    private String sourceCatalogName;
    private String sourceSchemaName;
    private String sourceTableName;

    private String targetCatalogName;
    private String targetSchemaName;
    private String targetTableName;

    private boolean replaceIfExists;
    private boolean ifNotExists;
    private boolean copyGrants;
    /**
     * Unlike the dynamic-table clone, a standard clone has a temporary flag and no target lag or
     * warehouse.
     */
    private boolean temporary;
    private boolean isTransient;

    private TimeTravelClause timeTravelClause;
}
