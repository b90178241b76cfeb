/*
 * Revokes a role from a single user or a single role with one REVOKE ROLE ... FROM statement.
 * validate requires the role name and exactly one source, and StringUtils.isNotEmpty counts a null
 * or empty name as absent. generateSql escapes the role name and leaves the source clause to
 * SnowflakeClauseUtil.grantee, which receives both source fields.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.role.RevokeSnowflakeRoleStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

public class RevokeSnowflakeRoleGenerator extends AbstractSnowflakeSqlGenerator<RevokeSnowflakeRoleStatement> {

    @Override
    public ValidationErrors validate(RevokeSnowflakeRoleStatement statement, Database database,
                                     SqlGeneratorChain<RevokeSnowflakeRoleStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors().checkRequiredField("roleName", statement.getRoleName());
        // A role is revoked from one grantee per statement: a user or a role.
        SnowflakeClauseUtil.checkExactlyOne(validationErrors, StringUtils.isNotEmpty(statement.getFromUser()),
                StringUtils.isNotEmpty(statement.getFromRole()), "exactly one of fromUser or fromRole is required");
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(RevokeSnowflakeRoleStatement statement, Database database,
                             SqlGeneratorChain<RevokeSnowflakeRoleStatement> sqlGeneratorChain) {
        // The same grantee helper as the grant form renders the name after FROM. After validation
        // exactly one of fromUser or fromRole is non-empty, so it has a single name to render.
        return new Sql[]{new UnparsedSql("REVOKE ROLE " + database.escapeObjectName(statement.getRoleName(), DatabaseObject.class)
                + " FROM " + SnowflakeClauseUtil.grantee(statement.getFromUser(), statement.getFromRole(), database))};
    }
}
