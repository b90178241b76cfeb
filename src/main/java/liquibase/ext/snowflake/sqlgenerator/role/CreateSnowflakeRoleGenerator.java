/*
 * Produces a single CREATE ROLE statement with optional OR REPLACE or IF NOT EXISTS, tags and a
 * comment. validate rejects a missing name, the two modifiers together, and bad tag entries.
 * generateSql appends every part to one builder in Snowflake's order: the modifiers around the
 * ROLE keyword, the escaped name, then the tags and the comment through StreamGeneratorUtil.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.stream.StreamGeneratorUtil;
import liquibase.ext.snowflake.statement.role.CreateSnowflakeRoleStatement;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

public class CreateSnowflakeRoleGenerator extends AbstractSnowflakeSqlGenerator<CreateSnowflakeRoleStatement> {

    @Override
    public ValidationErrors validate(CreateSnowflakeRoleStatement statement, Database database,
                                     SqlGeneratorChain<CreateSnowflakeRoleStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("roleName", statement.getRoleName());
        // Snowflake rejects OR REPLACE together with IF NOT EXISTS.
        if (statement.isReplaceIfExists() && statement.isIfNotExists()) {
            validationErrors.addError("replaceIfExists and ifNotExists cannot both be true");
        }
        // Tag entries are checked with the same EntryUtils rule that the tag-altering generators
        // use.
        EntryUtils.validateMapEntries(validationErrors, statement.getTags(), "tags");
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(CreateSnowflakeRoleStatement statement, Database database,
                             SqlGeneratorChain<CreateSnowflakeRoleStatement> sqlGeneratorChain) {
        // OR REPLACE goes before ROLE and IF NOT EXISTS after it. With both flags off and role R,
        // this gives CREATE ROLE followed by the escaped R; with replace on, it gives CREATE OR
        // REPLACE ROLE and the escaped R.
        StringBuilder builder = new StringBuilder("CREATE ");
        if (statement.isReplaceIfExists()) {
            builder.append("OR REPLACE ");
        }
        builder.append("ROLE ");
        if (statement.isIfNotExists()) {
            builder.append("IF NOT EXISTS ");
        }
        builder.append(database.escapeObjectName(statement.getRoleName(), DatabaseObject.class));
        // Tags come before the comment, as Snowflake's syntax orders them.
        StreamGeneratorUtil.appendTags(builder, statement.getTags(), database);
        // Both helpers write into the same builder, so the order of these calls is the order of
        // the clauses in the SQL.
        StreamGeneratorUtil.appendComment(builder, statement.getComment(), database);
        return new Sql[]{new UnparsedSql(builder.toString())};
    }
}
