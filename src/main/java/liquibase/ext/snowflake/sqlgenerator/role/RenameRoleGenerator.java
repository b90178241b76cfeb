/*
 * Renames a role with one ALTER ROLE ... RENAME TO statement. validate requires the old and the
 * new name. generateSql escapes each name on its own and joins them after the ALTER ROLE prefix,
 * taking IF EXISTS from the statement.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.role.RenameRoleStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

public class RenameRoleGenerator extends AbstractSnowflakeSqlGenerator<RenameRoleStatement> {

    @Override
    public ValidationErrors validate(RenameRoleStatement statement, Database database,
                                     SqlGeneratorChain<RenameRoleStatement> sqlGeneratorChain) {
        return new ValidationErrors()
                .checkRequiredField("oldRoleName", statement.getOldRoleName())
                .checkRequiredField("newRoleName", statement.getNewRoleName());
    }

    @Override
    public Sql[] generateSql(RenameRoleStatement statement, Database database,
                             SqlGeneratorChain<RenameRoleStatement> sqlGeneratorChain) {
        // Role names are escaped without a catalog or schema, and the statement's ifExists flag
        // reaches alter. Old name A and new name B give the ALTER ROLE prefix for the escaped A,
        // then RENAME TO and the escaped B.
        return new Sql[]{new UnparsedSql(SnowflakeClauseUtil.alter("ROLE", statement.isIfExists(),
                database.escapeObjectName(statement.getOldRoleName(), DatabaseObject.class))
                + "RENAME TO " + database.escapeObjectName(statement.getNewRoleName(), DatabaseObject.class))};
    }
}
