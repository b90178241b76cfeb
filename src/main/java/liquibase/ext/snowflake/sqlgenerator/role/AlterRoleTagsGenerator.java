/*
 * Turns a role tag change into ALTER ROLE statements, at most one to set tags and one to unset
 * them. validate requires a role name and at least one tag to set or name to unset, and it checks
 * the set map's entries through EntryUtils. generateSql builds the ALTER ROLE prefix once and
 * reuses it for the SET TAG statement, the unset statement, or both, in that order.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.role.AlterRoleTagsStatement;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

public class AlterRoleTagsGenerator extends AbstractSnowflakeSqlGenerator<AlterRoleTagsStatement> {

    @Override
    public ValidationErrors validate(AlterRoleTagsStatement statement, Database database,
                                     SqlGeneratorChain<AlterRoleTagsStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors().checkRequiredField("roleName", statement.getRoleName());
        // A null unset list and an empty one both count as nothing to unset. generateSql applies
        // the same tests, so a statement that passes this check yields at least one SQL statement.
        if (!EntryUtils.hasEntries(statement.getSetTags()) && (statement.getUnsetTags() == null || statement.getUnsetTags().isEmpty())) {
            validationErrors.addError("setTags or unsetTags is required");
        }
        // The set map's entries are checked even when only tags are unset; EntryUtils decides what
        // a valid entry must hold.
        EntryUtils.validateMapEntries(validationErrors, statement.getSetTags(), "setTags");
        return validationErrors;
    }

    /**
     * Snowflake sets and unsets tags in separate statements, so both halves give two.
     */
    @Override
    public Sql[] generateSql(AlterRoleTagsStatement statement, Database database,
                             SqlGeneratorChain<AlterRoleTagsStatement> sqlGeneratorChain) {
        String alterRole = SnowflakeClauseUtil.alter("ROLE", statement.isIfExists(),
                database.escapeObjectName(statement.getRoleName(), DatabaseObject.class));
        List<Sql> sql = new ArrayList<>();
        if (EntryUtils.hasEntries(statement.getSetTags())) {
            // The SET statement is added first, so when both halves are given, the new tags are
            // applied before the listed ones are removed.
            sql.add(new UnparsedSql(alterRole + "SET TAG " + SnowflakeClauseUtil.tagList(statement.getSetTags(), database)));
        }
        if (statement.getUnsetTags() != null && !statement.getUnsetTags().isEmpty()) {
            sql.add(new UnparsedSql(alterRole + SnowflakeClauseUtil.unsetTag(statement.getUnsetTags(), database)));
        }
        // With neither half present the array is empty and nothing runs; validate reports that
        // case as an error.
        return sql.toArray(new Sql[0]);
    }
}
