/*
 * Validates and renders a rename of a materialized view as one ALTER MATERIALIZED VIEW ... RENAME
 * TO statement. validate requires both the old and the new name. generateSql escapes each name
 * under the statement's catalog and schema and puts them on either side of RENAME TO, after the
 * prefix built by SnowflakeClauseUtil.alter.
 */
package liquibase.ext.snowflake.sqlgenerator.materializedview;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.materializedview.RenameSnowflakeMaterializedViewStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

public class RenameSnowflakeMaterializedViewGenerator extends AbstractSnowflakeSqlGenerator<RenameSnowflakeMaterializedViewStatement> {

    @Override
    public ValidationErrors validate(RenameSnowflakeMaterializedViewStatement statement, Database database,
                                     SqlGeneratorChain<RenameSnowflakeMaterializedViewStatement> sqlGeneratorChain) {
        // Each name is checked on its own, so a statement missing both names reports two errors,
        // not one.
        return new ValidationErrors()
                .checkRequiredField("oldViewName", statement.getOldViewName())
                .checkRequiredField("newViewName", statement.getNewViewName());
    }

    /**
     * The new name is qualified like the old one: an unqualified name would move the view into the
     * session's current schema.
     */
    @Override
    public Sql[] generateSql(RenameSnowflakeMaterializedViewStatement statement, Database database,
                             SqlGeneratorChain<RenameSnowflakeMaterializedViewStatement> sqlGeneratorChain) {
        // No IF EXISTS flag is read here, because false is always passed to alter. Both names
        // share the statement's catalog and schema: old name V1 and new name V2 in schema S become
        // an ALTER prefix for the escaped S.V1, then RENAME TO and the escaped S.V2.
        return new Sql[]{new UnparsedSql(SnowflakeClauseUtil.alter("MATERIALIZED VIEW", false,
                database.escapeObjectName(statement.getCatalogName(), statement.getSchemaName(), statement.getOldViewName(), DatabaseObject.class))
                + "RENAME TO " + database.escapeObjectName(statement.getCatalogName(), statement.getSchemaName(), statement.getNewViewName(), DatabaseObject.class))};
    }
}
