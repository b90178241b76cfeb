/*
 * Emits one DROP ROLE statement for a named role, optionally guarded by IF EXISTS. validate only
 * requires the role name, which generateSql escapes through the database.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.statement.role.DropSnowflakeRoleStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

public class DropSnowflakeRoleGenerator extends AbstractSnowflakeSqlGenerator<DropSnowflakeRoleStatement> {

    @Override
    public ValidationErrors validate(DropSnowflakeRoleStatement statement, Database database,
                                     SqlGeneratorChain<DropSnowflakeRoleStatement> sqlGeneratorChain) {
        return new ValidationErrors().checkRequiredField("roleName", statement.getRoleName());
    }

    @Override
    public Sql[] generateSql(DropSnowflakeRoleStatement statement, Database database,
                             SqlGeneratorChain<DropSnowflakeRoleStatement> sqlGeneratorChain) {
        // The guard goes between ROLE and the name. With the flag set and role R, the result is
        // DROP ROLE IF EXISTS followed by the escaped R; without the flag, the guard is an empty
        // string.
        return new Sql[]{new UnparsedSql("DROP ROLE " + (statement.isIfExists() ? "IF EXISTS " : "")
                + database.escapeObjectName(statement.getRoleName(), DatabaseObject.class))};
    }
}
