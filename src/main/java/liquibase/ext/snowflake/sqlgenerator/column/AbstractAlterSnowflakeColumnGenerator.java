/*
 * Validation and SQL for altering one column of a Snowflake table, with the table keyword chosen
 * by the subclass. A subclass's validate calls validateColumnAlterations with the four optional
 * alteration configs (comment, masking policy, projection policy, tags). Its generateSql passes
 * the same configs, plus any actions of its own, to generateColumnAlterations. The generating step
 * relies on validation having passed, because it picks the set or unset form from the unset flag
 * alone. All actions share one ALTER ... ALTER COLUMN head and keep a fixed order: subclass
 * actions, comment, masking policy, projection policy, set tags, unset tags.
 */
package liquibase.ext.snowflake.sqlgenerator.column;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.change.column.dto.AlterColumnCommentConfig;
import liquibase.ext.snowflake.change.column.dto.AlterColumnTagsConfig;
import liquibase.ext.snowflake.change.column.dto.AlterMaskingPolicyConfig;
import liquibase.ext.snowflake.change.column.dto.AlterProjectionPolicyConfig;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.statement.SqlStatement;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * ALTER [DYNAMIC] TABLE ... ALTER COLUMN for the alterations that standard and dynamic tables share
 * (comment, masking policy, projection policy, tags). Each alteration present is its own statement,
 * since Snowflake takes a policy or a tag change only alone.
 */
public abstract class AbstractAlterSnowflakeColumnGenerator<T extends SqlStatement> extends AbstractSnowflakeSqlGenerator<T> {

    /**
     * The keyword placed after ALTER, "TABLE" or "DYNAMIC TABLE" in the subclasses shown; it is
     * fixed at construction.
     */
    private final String tableKeyword;

    protected AbstractAlterSnowflakeColumnGenerator(String tableKeyword) {
        this.tableKeyword = tableKeyword;
    }

    /**
     * Collects every problem rather than stopping at the first. Table and column names are
     * required, and each config that is present must pick exactly one of its two forms. A null
     * config means that alteration is not requested and is not checked. Nothing requires at least
     * one alteration, so four null configs pass, and generation then yields only the subclass's
     * own actions.
     */
    protected ValidationErrors validateColumnAlterations(String tableName, String columnName, AlterColumnCommentConfig comment,
                                                         AlterMaskingPolicyConfig maskingPolicy, AlterProjectionPolicyConfig projectionPolicy,
                                                         AlterColumnTagsConfig tags) {
        ValidationErrors validationErrors = new ValidationErrors()
                .checkRequiredField("tableName", tableName)
                .checkRequiredField("columnName", columnName);
        if (comment != null) {
            // For the comment, presence counts rather than non-emptiness, so an empty newComment
            // is accepted as a new comment, whereas the policies below treat an empty name as
            // missing. Unset flags count only when Boolean.TRUE, so null and false both mean "not
            // unsetting".
            SnowflakeClauseUtil.checkExactlyOne(validationErrors, comment.getNewComment() != null, Boolean.TRUE.equals(comment.getUnsetComment()),
                    "alterColumnComment: exactly one of newComment or unsetComment is required");
        }
        if (maskingPolicy != null) {
            SnowflakeClauseUtil.checkExactlyOne(validationErrors, StringUtils.isNotEmpty(maskingPolicy.getNewPolicyName()),
                    Boolean.TRUE.equals(maskingPolicy.getUnsetPolicy()), "alterMaskingPolicy: exactly one of newPolicyName or unsetPolicy is required");
        }
        if (projectionPolicy != null) {
            SnowflakeClauseUtil.checkExactlyOne(validationErrors, StringUtils.isNotEmpty(projectionPolicy.getNewPolicyName()),
                    Boolean.TRUE.equals(projectionPolicy.getUnsetPolicy()), "alterProjectionPolicy: exactly one of newPolicyName or unsetPolicy is required");
        }
        if (tags != null) {
            // A tags config whose setTags and unsetTags are both empty or missing would add no
            // action, so it is rejected.
            if (!EntryUtils.hasEntries(tags.getSetTags()) && !hasUnsetTags(tags)) {
                validationErrors.addError("alterColumnTags: setTags or unsetTags is required");
            }
            EntryUtils.validateMapEntries(validationErrors, tags.getSetTags(), "alterColumnTags.setTags");
        }
        return validationErrors;
    }

    /**
     * firstActions are the subclass's own alterations, which go before the shared ones.
     */
    protected Sql[] generateColumnAlterations(String catalogName, String schemaName, String tableName, String columnName,
                                              boolean ifExists, List<String> firstActions, AlterColumnCommentConfig comment,
                                              AlterMaskingPolicyConfig maskingPolicy, AlterProjectionPolicyConfig projectionPolicy,
                                              AlterColumnTagsConfig tags, Database database) {
        String column = database.escapeColumnName(catalogName, schemaName, tableName, columnName);
        // Copied so that appending never touches the caller's list, which may be immutable; the
        // dynamic-table subclass passes List.of().
        List<String> actions = new ArrayList<>(firstActions);
        if (comment != null) {
            // Validation leaves exactly one form set, so the unset flag alone picks the branch,
            // and otherwise the comment text is escaped and single-quoted.
            actions.add(Boolean.TRUE.equals(comment.getUnsetComment()) ? "UNSET COMMENT"
                    : "COMMENT '" + database.escapeStringForDatabase(comment.getNewComment()) + "'");
        }
        if (maskingPolicy != null) {
            // Example: policy MP, using "A, B" and force true on column C give SET MASKING POLICY
            // <escaped MP> USING (<escaped C>, A, B) FORCE; the using text is passed through
            // unescaped.
            actions.add(Boolean.TRUE.equals(maskingPolicy.getUnsetPolicy()) ? "UNSET MASKING POLICY"
                    : "SET " + SnowflakeClauseUtil.maskingPolicy(maskingPolicy.getNewPolicyName(), maskingPolicy.getUsing(), column, database)
                    + force(maskingPolicy.getForce()));
        }
        if (projectionPolicy != null) {
            actions.add(Boolean.TRUE.equals(projectionPolicy.getUnsetPolicy()) ? "UNSET PROJECTION POLICY"
                    : "SET PROJECTION POLICY " + ProSnowflakeStringUtil.escapeQualifiedObjectName(projectionPolicy.getNewPolicyName(), database)
                    + force(projectionPolicy.getForce()));
        }
        // Setting and unsetting tags are separate actions, so a config with both yields two
        // statements, SET TAG first.
        if (tags != null && EntryUtils.hasEntries(tags.getSetTags())) {
            actions.add("SET TAG " + SnowflakeClauseUtil.tagList(tags.getSetTags(), database));
        }
        if (tags != null && hasUnsetTags(tags)) {
            actions.add(SnowflakeClauseUtil.unsetTag(tags.getUnsetTags().getUnsetTag(), database));
        }
        // The head ends in a space so each action is appended directly, e.g. ALTER TABLE IF EXISTS
        // <table> ALTER COLUMN <column> SET NOT NULL; IF EXISTS applies to the table.
        String head = SnowflakeClauseUtil.alter(tableKeyword, ifExists,
                database.escapeObjectName(catalogName, schemaName, tableName, DatabaseObject.class)) + "ALTER COLUMN " + column + " ";
        // One UnparsedSql per action in list order; an empty action list gives an empty array.
        return actions.stream().map(action -> new UnparsedSql(head + action)).toArray(Sql[]::new);
    }

    /**
     * FORCE replaces a policy already set on the column instead of failing on it.
     */
    private static String force(Boolean force) {
        // A null force counts as false, so FORCE appears only when explicitly requested.
        return Boolean.TRUE.equals(force) ? " FORCE" : "";
    }

    /**
     * Null-safe through both wrapper levels: a missing unsetTags, a missing inner list or an empty
     * list all mean nothing to unset.
     */
    private static boolean hasUnsetTags(AlterColumnTagsConfig tags) {
        return tags.getUnsetTags() != null && tags.getUnsetTags().getUnsetTag() != null && !tags.getUnsetTags().getUnsetTag().isEmpty();
    }
}
