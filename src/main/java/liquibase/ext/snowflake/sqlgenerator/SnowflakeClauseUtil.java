package liquibase.ext.snowflake.sqlgenerator;

import java.util.List;
import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.util.ContactPurposeUtils;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.ext.snowflake.util.UnsetTag;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Clauses shared by the generators of roles, materialized views and columns: the ALTER head, tag
 * lists, and the options a column definition carries.
 */
public final class SnowflakeClauseUtil {

    private SnowflakeClauseUtil() {
    }

    /**
     * "ALTER ROLE IF EXISTS R1", with a trailing space so the caller appends the action.
     */
    public static String alter(String objectKeyword, boolean ifExists, String escapedName) {
        return "ALTER " + objectKeyword + (ifExists ? " IF EXISTS " : " ") + escapedName + " ";
    }

    /**
     * Both given or both missing is the error: callers pass a value and its alternative (a user and
     * a role, a value and its unset flag).
     */
    public static void checkExactlyOne(ValidationErrors errors, boolean first, boolean second, String message) {
        if (first == second) {
            errors.addError(message);
        }
    }

    /**
     * "USER U1" or "ROLE R1", whichever is given.
     */
    public static String grantee(String user, String role, Database database) {
        return StringUtils.isNotEmpty(user) ? "USER " + database.escapeObjectName(user, DatabaseObject.class)
                : "ROLE " + database.escapeObjectName(role, DatabaseObject.class);
    }

    /**
     * "T1 = 'a', DB.S.T2 = 'b'": the form shared by SET TAG and WITH TAG (...).
     */
    public static String tagList(MapWrapper tags, Database database) {
        return tags.getEntries().stream()
                .map(tag -> ProSnowflakeStringUtil.formatEscapedObjectKey_EscapedQuotedValue(tag.getKey(), tag.getValue(), database))
                .collect(Collectors.joining(", "));
    }

    /**
     * "STEWARD = U1, ACCESS_APPROVAL = DB.S.U2": the purposes as SQL keywords, the contacts escaped.
     */
    public static String contactList(MapWrapper contacts, Database database) {
        return contacts.getEntries().stream()
                .map(contact -> ProSnowflakeStringUtil.formatKey_EscapedObjectValue(
                        ContactPurposeUtils.toSqlKeyword(contact.getKey()), contact.getValue(), database))
                .collect(Collectors.joining(", "));
    }

    public static String unsetTag(List<UnsetTag> tags, Database database) {
        return "UNSET TAG " + tags.stream()
                .map(tag -> ProSnowflakeStringUtil.escapeQualifiedObjectName(tag.getTagName(), database))
                .collect(Collectors.joining(", "));
    }

    /**
     * USING always lists the column itself first, then the condition columns as given.
     */
    public static String maskingPolicy(String policyName, String using, String escapedColumn, Database database) {
        String clause = "MASKING POLICY " + ProSnowflakeStringUtil.escapeQualifiedObjectName(policyName, database);
        return StringUtils.isEmpty(using) ? clause : clause + " USING (" + escapedColumn + ", " + using + ")";
    }

    /**
     * The options after a column's name (and type) in a column definition, each only when given.
     */
    public static void appendColumnOptions(StringBuilder buffer, String escapedColumn, String comment,
                                           String maskingPolicy, String maskingPolicyUsing, String projectionPolicy,
                                           MapWrapper tags, Database database) {
        if (comment != null) {
            buffer.append(" COMMENT '").append(database.escapeStringForDatabase(comment)).append("'");
        }
        if (StringUtils.isNotEmpty(maskingPolicy)) {
            buffer.append(" WITH ").append(maskingPolicy(maskingPolicy, maskingPolicyUsing, escapedColumn, database));
        }
        if (StringUtils.isNotEmpty(projectionPolicy)) {
            buffer.append(" WITH PROJECTION POLICY ").append(ProSnowflakeStringUtil.escapeQualifiedObjectName(projectionPolicy, database));
        }
        if (EntryUtils.hasEntries(tags)) {
            buffer.append(" WITH TAG (").append(tagList(tags, database)).append(")");
        }
    }
}
