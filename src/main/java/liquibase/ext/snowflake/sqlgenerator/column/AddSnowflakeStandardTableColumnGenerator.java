/*
 * Builds one ALTER TABLE ... ADD COLUMN statement for a Snowflake standard table. validate
 * requires table, column and type, limits the default to forms accepted when adding a column, and
 * checks tag entries. generateSql then writes clauses in a fixed order: optional IF NOT EXISTS,
 * name and type, collation, default, NOT NULL, then comment, masking policy, projection policy and
 * tags through SnowflakeClauseUtil.appendColumnOptions.
 */
package liquibase.ext.snowflake.sqlgenerator.column;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.column.AddSnowflakeStandardTableColumnStatement;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.SnowflakeDefaultValueUtils;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

public class AddSnowflakeStandardTableColumnGenerator extends AbstractSnowflakeSqlGenerator<AddSnowflakeStandardTableColumnStatement> {

    @Override
    public ValidationErrors validate(AddSnowflakeStandardTableColumnStatement statement, Database database,
                                     SqlGeneratorChain<AddSnowflakeStandardTableColumnStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors()
                .checkRequiredField("tableName", statement.getTableName())
                .checkRequiredField("columnName", statement.getColumnName())
                .checkRequiredField("columnType", statement.getColumnType());
        // The default is written as given, so only the literal and sequence forms Snowflake accepts
        // when adding a column may pass.
        if (statement.getDefaultValue() != null && !SnowflakeDefaultValueUtils.isSafeForAddColumn(statement.getDefaultValue().toString())) {
            validationErrors.addError("defaultValue " + statement.getDefaultValue() + " is not supported when adding a column: only literals and sequence defaults are");
        }
        EntryUtils.validateMapEntries(validationErrors, statement.getTags(), "tags");
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(AddSnowflakeStandardTableColumnStatement statement, Database database,
                             SqlGeneratorChain<AddSnowflakeStandardTableColumnStatement> sqlGeneratorChain) {
        // Escaped once; the same name goes into ADD COLUMN and, when a masking policy has a USING
        // list, first into that list.
        String column = database.escapeColumnName(statement.getCatalogName(), statement.getSchemaName(), statement.getTableName(), statement.getColumnName());
        // The head already ends in a space, so ADD COLUMN follows directly; IF EXISTS here refers
        // to the table, while IF NOT EXISTS below refers to the column.
        StringBuilder builder = new StringBuilder(SnowflakeClauseUtil.alter("TABLE", statement.isIfTableExists(),
                database.escapeObjectName(statement.getCatalogName(), statement.getSchemaName(), statement.getTableName(), DatabaseObject.class)));
        builder.append("ADD COLUMN ");
        if (statement.isIfNotExists()) {
            builder.append("IF NOT EXISTS ");
        }
        // The column type is appended exactly as written, with no escaping or check beyond being
        // required.
        builder.append(column).append(" ").append(statement.getColumnType());
        if (StringUtils.isNotEmpty(statement.getCollation())) {
            // Collation is written as an escaped, single-quoted string literal rather than as an
            // identifier.
            builder.append(" COLLATE '").append(database.escapeStringForDatabase(statement.getCollation())).append("'");
        }
        if (statement.getDefaultValue() != null) {
            // The default is appended unquoted via toString, which is why validate restricts its
            // form; a default of 0 appends DEFAULT 0.
            builder.append(" DEFAULT ").append(statement.getDefaultValue());
        }
        // Null leaves nullability to Snowflake's default, which is nullable.
        if (Boolean.FALSE.equals(statement.getNullable())) {
            builder.append(" NOT NULL");
        }
        // The options follow NOT NULL, and each is added only when given, so a plain column ends
        // after its type.
        SnowflakeClauseUtil.appendColumnOptions(builder, column, statement.getComment(), statement.getMaskingPolicy(),
                statement.getMaskingPolicyUsing(), statement.getProjectionPolicy(), statement.getTags(), database);
        // Everything lands in a single statement, unlike the alter generators, which emit one
        // statement per alteration.
        return new Sql[]{new UnparsedSql(builder.toString())};
    }
}
