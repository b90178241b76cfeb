/*
 * Alters a column of a Snowflake dynamic table through the shared base, using the DYNAMIC TABLE
 * keyword. validate and generateSql pass the statement's comment, masking policy, projection
 * policy and tag configs straight to the base methods and add no alterations of their own.
 */
package liquibase.ext.snowflake.sqlgenerator.column;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.column.AlterSnowflakeDynamicTableColumnStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

public class AlterSnowflakeDynamicTableColumnGenerator extends AbstractAlterSnowflakeColumnGenerator<AlterSnowflakeDynamicTableColumnStatement> {

    public AlterSnowflakeDynamicTableColumnGenerator() {
        // Yields statements headed ALTER DYNAMIC TABLE <table> ALTER COLUMN <column>.
        super("DYNAMIC TABLE");
    }

    @Override
    public ValidationErrors validate(AlterSnowflakeDynamicTableColumnStatement statement, Database database,
                                     SqlGeneratorChain<AlterSnowflakeDynamicTableColumnStatement> sqlGeneratorChain) {
        return validateColumnAlterations(statement.getTableName(), statement.getColumnName(), statement.getAlterColumnComment(),
                statement.getAlterMaskingPolicy(), statement.getAlterProjectionPolicy(), statement.getAlterColumnTags());
    }

    @Override
    public Sql[] generateSql(AlterSnowflakeDynamicTableColumnStatement statement, Database database,
                             SqlGeneratorChain<AlterSnowflakeDynamicTableColumnStatement> sqlGeneratorChain) {
        // List.of() supplies no leading actions; the base copies it before appending, so the
        // immutable list is never modified.
        return generateColumnAlterations(statement.getCatalogName(), statement.getSchemaName(), statement.getTableName(),
                statement.getColumnName(), statement.isIfExists(), List.of(), statement.getAlterColumnComment(),
                statement.getAlterMaskingPolicy(), statement.getAlterProjectionPolicy(), statement.getAlterColumnTags(), database);
    }
}
