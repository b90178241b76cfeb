/*
 * Alters a column of a Snowflake standard table. On top of the shared checks and alterations from
 * the base it handles the data type, nullability and default. validate adds checks for these three
 * configs to the base's errors. generateSql turns each present config into an action and hands the
 * list to generateColumnAlterations, which puts them ahead of the shared alterations and emits one
 * statement per action.
 */
package liquibase.ext.snowflake.sqlgenerator.column;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.column.AlterSnowflakeStandardTableColumnStatement;
import liquibase.ext.snowflake.util.SnowflakeDefaultValueUtils;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

import org.apache.commons.lang3.StringUtils;

/**
 * Adds the alterations only standard tables have (type, nullability, default) ahead of the shared
 * ones.
 */
public class AlterSnowflakeStandardTableColumnGenerator extends AbstractAlterSnowflakeColumnGenerator<AlterSnowflakeStandardTableColumnStatement> {

    public AlterSnowflakeStandardTableColumnGenerator() {
        super("TABLE");
    }

    @Override
    public ValidationErrors validate(AlterSnowflakeStandardTableColumnStatement statement, Database database,
                                     SqlGeneratorChain<AlterSnowflakeStandardTableColumnStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = validateColumnAlterations(statement.getTableName(), statement.getColumnName(),
                statement.getAlterColumnComment(), statement.getAlterMaskingPolicy(), statement.getAlterProjectionPolicy(),
                statement.getAlterColumnTags());
        if (statement.getAlterDataType() != null) {
            // A present data type config must name the new type; an absent config leaves the type
            // untouched.
            validationErrors.checkRequiredField("alterDataType.newDataType", statement.getAlterDataType().getNewDataType());
        }
        AlterSnowflakeStandardTableColumnChange.AlterNullable nullable = statement.getAlterNullable();
        if (nullable != null) {
            // Both flags count only as Boolean.TRUE, so a config with both null or both false
            // fails, just as one with both true does.
            SnowflakeClauseUtil.checkExactlyOne(validationErrors, Boolean.TRUE.equals(nullable.getSetNotNull()),
                    Boolean.TRUE.equals(nullable.getDropNotNull()), "alterNullable: exactly one of setNotNull or dropNotNull is required");
        }
        AlterSnowflakeStandardTableColumnChange.AlterDefault alterDefault = statement.getAlterDefault();
        if (alterDefault != null) {
            // An empty newDefault counts as missing, so newDefault "" without dropDefault is an
            // error.
            SnowflakeClauseUtil.checkExactlyOne(validationErrors, StringUtils.isNotEmpty(alterDefault.getNewDefault()),
                    Boolean.TRUE.equals(alterDefault.getDropDefault()), "alterDefault: exactly one of newDefault or dropDefault is required");
            // Snowflake sets no other default on an existing column than a sequence's next value.
            if (StringUtils.isNotEmpty(alterDefault.getNewDefault()) && !SnowflakeDefaultValueUtils.isSafeForAlterSetDefault(alterDefault.getNewDefault())) {
                validationErrors.addError("alterDefault: only a sequence default (<sequence>.NEXTVAL) can be set on an existing column, not " + alterDefault.getNewDefault());
            }
        }
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(AlterSnowflakeStandardTableColumnStatement statement, Database database,
                             SqlGeneratorChain<AlterSnowflakeStandardTableColumnStatement> sqlGeneratorChain) {
        List<String> actions = new ArrayList<>();
        if (statement.getAlterDataType() != null) {
            // The new type is written verbatim after SET DATA TYPE.
            actions.add("SET DATA TYPE " + statement.getAlterDataType().getNewDataType());
        }
        if (statement.getAlterNullable() != null) {
            // Once validated exactly one flag is true, so setNotNull alone decides: true gives SET
            // NOT NULL, anything else DROP NOT NULL.
            actions.add(Boolean.TRUE.equals(statement.getAlterNullable().getSetNotNull()) ? "SET NOT NULL" : "DROP NOT NULL");
        }
        if (statement.getAlterDefault() != null) {
            // The default is written unquoted, e.g. SET DEFAULT SEQ1.NEXTVAL; validate has already
            // limited it to a sequence default.
            actions.add(Boolean.TRUE.equals(statement.getAlterDefault().getDropDefault()) ? "DROP DEFAULT"
                    : "SET DEFAULT " + statement.getAlterDefault().getNewDefault());
        }
        // These actions lead the list, so a change with a new type, NOT NULL and a comment runs as
        // three statements in the order SET DATA TYPE, SET NOT NULL, COMMENT.
        return generateColumnAlterations(statement.getCatalogName(), statement.getSchemaName(), statement.getTableName(),
                statement.getColumnName(), statement.isIfExists(), actions, statement.getAlterColumnComment(),
                statement.getAlterMaskingPolicy(), statement.getAlterProjectionPolicy(), statement.getAlterColumnTags(), database);
    }
}
