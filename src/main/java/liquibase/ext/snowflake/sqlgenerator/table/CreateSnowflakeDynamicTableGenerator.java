/*
 * Validates and writes the CREATE DYNAMIC TABLE statement. validate requires the name, query,
 * target lag and warehouse, and rejects OR REPLACE combined with IF NOT EXISTS. generateSql then
 * builds one text in a single StringBuilder: the create modifiers and escaped name, an optional
 * parenthesised column list from appendColumns, the refresh and storage settings, policies and
 * tags, and finally AS with the query. The column, constraint, policy and tag pieces are written
 * by inherited helpers, each appending to the same buffer in call order, so the order of the calls
 * is the order of the clauses.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import liquibase.database.Database;
import liquibase.datatype.DatabaseDataType;
import liquibase.datatype.LiquibaseDataType;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.constraint.SnowflakePrimaryKeyConstraint;
import liquibase.ext.snowflake.statement.table.dynamic.CreateSnowflakeDynamicTableStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.statement.PrimaryKeyConstraint;
import liquibase.structure.core.Table;

import org.apache.commons.lang3.StringUtils;

/**
 * SQL generator for creating Snowflake dynamic tables: the optional column list with its
 * constraints, the refresh settings, policies and tags, then the defining query.
 */
public class CreateSnowflakeDynamicTableGenerator extends AbstractSnowflakeTableGenerator<CreateSnowflakeDynamicTableStatement> {

    @Override
    public ValidationErrors validate(CreateSnowflakeDynamicTableStatement statement, Database database,
                                     SqlGeneratorChain<CreateSnowflakeDynamicTableStatement> sqlGeneratorChain) {
        // Errors are collected rather than thrown, so a caller sees every missing field at once.
        final ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("tableName", statement.getTableName());
        validationErrors.checkRequiredField("query", statement.getQuery());
        // Snowflake takes no dynamic table without the lag it refreshes to and the warehouse that
        // refreshes it.
        validationErrors.checkRequiredField("targetLag", statement.getTargetLag());
        validationErrors.checkRequiredField("warehouse", statement.getWarehouse());
        // appendCreateTableModifiers writes both keywords, which Snowflake rejects together.
        if (statement.isReplaceIfExists() && statement.isIfNotExists()) {
            validationErrors.addError("Only one of [replaceIfExists, ifNotExists] properties can be set to 'true'");
        }
        // Columns are not checked. An empty column list is valid and only leaves the column list
        // out of the statement.
        return validationErrors;
    }

    /**
     * Table clauses follow Snowflake's CREATE DYNAMIC TABLE order, each on its own line, with the
     * query always last.
     */
    @Override
    public Sql[] generateSql(CreateSnowflakeDynamicTableStatement statement, Database database,
                             SqlGeneratorChain<CreateSnowflakeDynamicTableStatement> sqlGeneratorChain) {
        final StringBuilder buffer = new StringBuilder();
        // Dynamic tables cannot be temporary.
        appendCreateTableModifiers(statement.isReplaceIfExists(), statement.isTransient(), false, "DYNAMIC TABLE", statement.isIfNotExists(), buffer);
        // Catalog and schema are passed with the name, so the escaped name is qualified as far as
        // the statement specifies.
        buffer.append(database.escapeObjectName(statement.getCatalogName(), statement.getSchemaName(), statement.getTableName(), Table.class));

        // Without a column list Snowflake takes the columns from the query.
        if (!statement.getColumns().isEmpty()) {
            buffer.append(" (");
            // appendColumns writes definitions and constraints between the parentheses opened and
            // closed here.
            appendColumns(statement, database, buffer);
            buffer.append(")");
        }

        // DOWNSTREAM is a keyword; any other lag is a duration such as '1 minute'.
        String targetLag = "DOWNSTREAM".equalsIgnoreCase(statement.getTargetLag()) ? "DOWNSTREAM"
                : "'" + database.escapeStringForDatabase(statement.getTargetLag()) + "'";
        // The lag is written directly here rather than through the quoted-value helper. For
        // example, 1 minute gives TARGET_LAG = '1 minute', and downstream gives TARGET_LAG =
        // DOWNSTREAM.
        buffer.append("\nTARGET_LAG = ").append(targetLag);
        // WAREHOUSE is written unconditionally, since validation makes it required. The helper
        // escapes the name as an object name.
        buffer.append(ProSnowflakeStringUtil.formatKey_EscapedObjectValue("\nWAREHOUSE", statement.getWarehouse(), database));
        if (StringUtils.isNotEmpty(statement.getRefreshMode())) {
            // REFRESH_MODE and INITIALIZE are appended as given, with no quoting or escaping, so
            // their values are written as keywords.
            buffer.append("\nREFRESH_MODE = ").append(statement.getRefreshMode());
        }
        if (StringUtils.isNotEmpty(statement.getInitialize())) {
            buffer.append("\nINITIALIZE = ").append(statement.getInitialize());
        }
        if (StringUtils.isNotEmpty(statement.getClusterBy())) {
            // The parentheses are added here, so the value is the bare expression list, e.g.
            // col_a, col_b.
            buffer.append("\nCLUSTER BY (").append(statement.getClusterBy()).append(")");
        }
        // Both day counts are tested against null rather than zero, so a retention of 0 is still
        // written as DATA_RETENTION_TIME_IN_DAYS = 0.
        if (statement.getDataRetentionTimeInDays() != null) {
            buffer.append("\nDATA_RETENTION_TIME_IN_DAYS = ").append(statement.getDataRetentionTimeInDays());
        }
        if (statement.getMaxDataExtensionTimeInDays() != null) {
            buffer.append("\nMAX_DATA_EXTENSION_TIME_IN_DAYS = ").append(statement.getMaxDataExtensionTimeInDays());
        }
        if (statement.isCopyGrants()) {
            buffer.append("\nCOPY GRANTS");
        }
        if (StringUtils.isNotEmpty(statement.getRemarks())) {
            // Remarks go through the quoted-value helper, so quotes inside the comment text are
            // escaped.
            buffer.append(ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("\nCOMMENT", statement.getRemarks(), database));
        }
        // The row access policy, aggregation policy and tags are appended by inherited helpers,
        // each given the statement's raw values, after COMMENT and before REQUIRE USER.
        appendRowAccessPolicy(buffer, statement.getRowAccessPolicyName(), statement.getRowAccessPolicyOn());
        appendAggregationPolicy(buffer, statement.getAggregationPolicyName(), statement.getAggregationPolicyEntityKey());
        appendTableTags(buffer, statement.getTags(), database);
        if (statement.isRequireUser()) {
            buffer.append("\nREQUIRE USER");
        }
        if (StringUtils.isNotEmpty(statement.getImmutableWhere())) {
            // As with CLUSTER BY, the condition is the bare expression and is wrapped in
            // parentheses here.
            buffer.append("\nIMMUTABLE WHERE (").append(statement.getImmutableWhere()).append(")");
        }
        if (StringUtils.isNotEmpty(statement.getBackfillFrom())) {
            // The backfill source may be qualified, so it is escaped part by part as a qualified
            // name rather than as one identifier.
            buffer.append("\nBACKFILL FROM ").append(ProSnowflakeStringUtil.escapeQualifiedObjectName(statement.getBackfillFrom(), database));
        }
        // The query text is appended unchanged, on its own line after AS.
        buffer.append("\nAS\n").append(statement.getQuery());
        return new Sql[]{new UnparsedSql(buffer.toString())};
    }

    /**
     * Column definitions in the statement's order, then the table constraints. A key over one
     * column is written inline on that column.
     */
    private void appendColumns(CreateSnowflakeDynamicTableStatement statement, Database database, StringBuilder buffer) {
        String catalogName = statement.getCatalogName();
        String schemaName = statement.getSchemaName();
        String tableName = statement.getTableName();
        // A plain PrimaryKeyConstraint is converted, so the helpers below take a single key type;
        // null stays null.
        SnowflakePrimaryKeyConstraint primaryKey = toSnowflakePrimaryKey(statement.getPrimaryKeyConstraint());
        // For example, a key on (id) gives true and is written inline on id. A key on (id, region)
        // gives false and is written after the columns as a table constraint.
        boolean isSinglePrimaryKeyColumn = primaryKey != null && primaryKey.getColumns().size() == 1;

        // The separator starts empty, so no comma precedes the first column, and it is ", " for
        // every later one.
        String separator = "";
        for (String column : statement.getColumns()) {
            buffer.append(separator);
            separator = ", ";
            // A column with no registered type gets a null columnType, which is passed on as null
            // to the name-and-type and default helpers.
            LiquibaseDataType type = statement.getColumnTypes().get(column);
            DatabaseDataType columnType = type == null ? null : type.toDatabaseDataType(database);
            // Each helper appends directly after the previous one, so this call order fixes the
            // clause order inside every column definition.
            appendColumnNameAndType(catalogName, schemaName, tableName, statement.getColumnCollations(), database, buffer, column, columnType);
            appendDefaultValue(statement.getColumnTypes(), statement.getDefaultValues(), database, buffer, column, columnType);
            appendNotNull(statement.getNotNullColumns(), buffer, column);
            // The precomputed flag tells the helper whether the key covers a single column, so
            // multi-column keys are left to the step after the loop.
            appendInlinePrimaryKey(primaryKey, database, buffer, column, isSinglePrimaryKeyColumn);
            appendMaskingPolicy(catalogName, schemaName, tableName, statement.getColumnMaskingPolicies(), statement.getColumnMaskingPolicyUsing(), database, buffer, column);
            appendProjectionPolicy(statement.getColumnProjectionPolicies(), buffer, column);
            appendColumnTags(statement.getColumnTags(), database, buffer, column);
            appendColumnRemarks(statement.getColumnRemarks(), database, buffer, column);
        }

        // Only keys over two or more columns are written here, so a key is never written both
        // inline and as a table constraint. A key with no columns is written in neither place.
        if (primaryKey != null && primaryKey.getColumns().size() > 1) {
            appendMultiColumnPrimaryKey(catalogName, schemaName, tableName, primaryKey, database, buffer);
        }
        // Unique and foreign key constraints follow the primary key, after the last column
        // definition.
        appendUniqueConstraints(catalogName, schemaName, tableName, statement.getUniqueConstraints(), database, buffer);
        appendForeignKeyConstraints(catalogName, schemaName, tableName, statement.getForeignKeyConstraints(), database, buffer);
    }

    /**
     * A plain key has no ENFORCED or RELY, so it is written as a Snowflake key without them.
     */
    private static SnowflakePrimaryKeyConstraint toSnowflakePrimaryKey(PrimaryKeyConstraint key) {
        // Both null and an existing Snowflake key are returned unchanged; the cast is valid for
        // both.
        if (key == null || key instanceof SnowflakePrimaryKeyConstraint) {
            return (SnowflakePrimaryKeyConstraint) key;
        }
        // Only the name and the columns are copied, so the new key keeps its own defaults for the
        // Snowflake-only options.
        SnowflakePrimaryKeyConstraint snowflakeKey = new SnowflakePrimaryKeyConstraint();
        snowflakeKey.setConstraintName(key.getConstraintName());
        snowflakeKey.getColumns().addAll(key.getColumns());
        return snowflakeKey;
    }
}
