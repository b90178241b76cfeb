package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.RenameSnowflakeDynamicTableStatement;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.ObjectUtils;

public class RenameSnowflakeDynamicTableGenerator
        extends AbstractAlterTableGenerator<RenameSnowflakeDynamicTableStatement> {

    public RenameSnowflakeDynamicTableGenerator() {
        super("DYNAMIC TABLE");
    }

    @Override
    protected void validateClauses(RenameSnowflakeDynamicTableStatement statement, ValidationErrors validationErrors) {
        validationErrors.checkRequiredField("newTableName", statement.getNewTableName());
    }

    /**
     * The new name is qualified like the old one where no new catalog or schema is given: an
     * unqualified name would move the table into the session's current schema.
     */
    @Override
    protected List<String> generateClauses(RenameSnowflakeDynamicTableStatement statement, Database database) {
        return List.of("RENAME TO " + database.escapeObjectName(
                ObjectUtils.firstNonNull(statement.getNewCatalogName(), statement.getCatalogName()),
                ObjectUtils.firstNonNull(statement.getNewSchemaName(), statement.getSchemaName()),
                statement.getNewTableName(), DatabaseObject.class));
    }
}
