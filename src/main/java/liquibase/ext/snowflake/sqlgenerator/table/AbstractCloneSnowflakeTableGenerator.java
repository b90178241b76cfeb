package liquibase.ext.snowflake.sqlgenerator.table;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.stream.StreamGeneratorUtil;
import liquibase.statement.SqlStatement;
import liquibase.structure.DatabaseObject;

/**
 * What the standard and the dynamic table clone share: the rules and the CREATE ... CLONE
 * statement up to its COPY GRANTS. The two statements have no common type, so the values come in
 * as arguments.
 */
public abstract class AbstractCloneSnowflakeTableGenerator<T extends SqlStatement> extends AbstractSnowflakeSqlGenerator<T> {

    protected ValidationErrors validateClone(String sourceTableName, String targetTableName, boolean replaceIfExists,
                                             boolean ifNotExists, TimeTravelClause timeTravelClause) {
        final ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("sourceTableName", sourceTableName);
        validationErrors.checkRequiredField("targetTableName", targetTableName);
        // Both would put OR REPLACE and IF NOT EXISTS in one statement.
        if (replaceIfExists && ifNotExists) {
            validationErrors.addError("replaceIfExists and ifNotExists cannot both be true");
        }
        StreamGeneratorUtil.validateTimeTravelClause(timeTravelClause, validationErrors);
        return validationErrors;
    }

    /**
     * tableKind is the kind of table with its own modifiers, e.g. "TRANSIENT DYNAMIC TABLE".
     */
    protected StringBuilder buildClone(String tableKind, boolean replaceIfExists, boolean ifNotExists,
                                       String targetCatalogName, String targetSchemaName, String targetTableName,
                                       String sourceCatalogName, String sourceSchemaName, String sourceTableName,
                                       TimeTravelClause timeTravelClause, boolean copyGrants, Database database) {
        final StringBuilder builder = new StringBuilder("CREATE ");
        if (replaceIfExists) {
            builder.append("OR REPLACE ");
        }
        builder.append(tableKind).append(" ");
        if (ifNotExists) {
            builder.append("IF NOT EXISTS ");
        }
        builder.append(database.escapeObjectName(targetCatalogName, targetSchemaName, targetTableName, DatabaseObject.class));
        builder.append("\n    CLONE ").append(database.escapeObjectName(sourceCatalogName, sourceSchemaName, sourceTableName, DatabaseObject.class));
        StreamGeneratorUtil.appendTimeTravelClause(builder, timeTravelClause, database);
        StreamGeneratorUtil.appendCopyGrants(builder, copyGrants);
        return builder;
    }
}
