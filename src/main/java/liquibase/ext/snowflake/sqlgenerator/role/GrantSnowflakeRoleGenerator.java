/*
 * Grants a role to a single user or a single role with one GRANT ROLE ... TO statement. validate
 * requires the role name and exactly one grantee, and StringUtils.isNotEmpty counts a null or
 * empty name as absent. generateSql escapes the role name and leaves the grantee clause to
 * SnowflakeClauseUtil.grantee, which receives both grantee fields.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.role.GrantSnowflakeRoleStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

public class GrantSnowflakeRoleGenerator extends AbstractSnowflakeSqlGenerator<GrantSnowflakeRoleStatement> {

    @Override
    public ValidationErrors validate(GrantSnowflakeRoleStatement statement, Database database,
                                     SqlGeneratorChain<GrantSnowflakeRoleStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors().checkRequiredField("roleName", statement.getRoleName());
        // A role is granted to one grantee per statement: a user or a role.
        SnowflakeClauseUtil.checkExactlyOne(validationErrors, StringUtils.isNotEmpty(statement.getToUser()),
                StringUtils.isNotEmpty(statement.getToRole()), "exactly one of toUser or toRole is required");
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(GrantSnowflakeRoleStatement statement, Database database,
                             SqlGeneratorChain<GrantSnowflakeRoleStatement> sqlGeneratorChain) {
        // Both grantee fields are passed on as they are; after validation exactly one of them is
        // non-empty, so grantee has a single name to render.
        return new Sql[]{new UnparsedSql("GRANT ROLE " + database.escapeObjectName(statement.getRoleName(), DatabaseObject.class)
                + " TO " + SnowflakeClauseUtil.grantee(statement.getToUser(), statement.getToRole(), database))};
    }
}
