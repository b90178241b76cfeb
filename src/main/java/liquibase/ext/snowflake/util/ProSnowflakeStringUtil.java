package liquibase.ext.snowflake.util;

import com.datical.liquibase.ext.util.ProStringUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

import liquibase.database.Database;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;

import org.apache.commons.lang3.StringUtils;

public class ProSnowflakeStringUtil extends ProStringUtil {

    /**
     * The value goes between the quotes verbatim; use formatKey_EscapedQuotedValue when it may
     * contain a quote. A null key or value gives "", which adds nothing when concatenated.
     */
    public static String formatKey_QuotedValue(String key, String value) {
        return (value != null && key != null) ? String.format("%s = '%s'", key, value) : "";
    }

    public static String formatKey_EscapedQuotedValue(String key, String value, Database database) {
        return (value != null && key != null) ? String.format("%s = '%s'", key, database.escapeStringForDatabase(value)) : "";
    }

    /**
     * No quoting or escaping: ("SIZE", "10") gives "SIZE = 10".
     */
    public static String formatKey_RawValue(String key, String value) {
        return (value != null && key != null) ? String.format("%s = %s", key, value) : "";
    }

    /**
     * Formats a key with a Snowflake object reference as value, properly escaping qualified object names.
     * Used when the value is a reference to another database object (like warehouse, role, user, etc.).
     * Qualified names with up to three parts (catalog.schema.object) are escaped part by part.
     *
     * @param key Property key
     * @param qualifiedObjectValue Qualified object name as string
     * @param database Snowflake database for escaping
     * @return Formatted string as "key = escapedobjectname", or an empty string if key or value is null
     */
    public static String formatKey_EscapedObjectValue(String key, String qualifiedObjectValue, Database database) {
        if (key == null || qualifiedObjectValue == null) {
            return "";
        }
        return String.format("%s = %s", key, escapeQualifiedObjectName(qualifiedObjectValue, database));
    }

    /**
     * Formats a property with an escaped object key and escaped quoted value.
     * Used for metadata properties like tags where both key (qualified object name) and value need escaping.
     *
     * @param qualifiedKey Qualified object name as key (e.g., "TAG1" or "db.schema.TAG1")
     * @param value String value to be quoted
     * @param database Snowflake database for escaping
     * @return Formatted string as "escapedObjectName = 'escapedValue'"
     *
     * Examples:
     *   formatEscapedObjectKey_EscapedQuotedValue("MY_TAG", "prod", database) -> "MY_TAG = 'prod'"
     *   formatEscapedObjectKey_EscapedQuotedValue("MY_TAG", "prod's env", database) -> "MY_TAG = 'prod''s env'"
     */
    public static String formatEscapedObjectKey_EscapedQuotedValue(String qualifiedKey, String value, Database database) {
        if (qualifiedKey == null || value == null) {
            return "";
        }
        return String.format("%s = '%s'",
            escapeQualifiedObjectName(qualifiedKey, database),
            database.escapeStringForDatabase(value));
    }

    /**
     * Formats a property with an escaped object key and validated quoted value.
     * Used for masking policy USING expressions where key needs escaping and value is an SQL expression.
     * Validates that the value doesn't contain SQL injection patterns, then escapes it for the quoted literal.
     *
     * @param qualifiedKey Qualified object name as key (e.g., "POLICY_NAME" or "db.schema.POLICY_NAME")
     * @param value SQL expression to be quoted (validated for SQL injection)
     * @param database Snowflake database for escaping
     * @return Formatted string as "escapedObjectName = 'validatedValue'"
     *
     * @throws IllegalArgumentException if value contains SQL injection patterns
     *
     * Examples:
     *   formatEscapedObjectKey_ValidatedQuotedValue("MY_POLICY", "CURRENT_ROLE()", database) -> "MY_POLICY = 'CURRENT_ROLE()'"
     */
    public static String formatEscapedObjectKey_ValidatedQuotedValue(String qualifiedKey, String value, Database database) {
        if (qualifiedKey == null || value == null) {
            return "";
        }
        // Validation runs before formatting and throws on a rejected value. The value is then
        // escaped, so a quote inside it stays within the quoted literal.
        validateNoSqlInjection(value);
        return String.format("%s = '%s'",
            escapeQualifiedObjectName(qualifiedKey, database),
            database.escapeStringForDatabase(value));
    }

    /**
     * Formats a property with an escaped object key and smart-quoted value.
     * Automatically determines whether to quote the value based on type:
     * - Boolean: no quotes, uppercased (e.g., TRUE)
     * - Number: no quotes (e.g., 100)
     * - String: single quotes (e.g., 'prod')
     * Used for masking policy arguments and tag allowed values where the value type varies.
     *
     * @param qualifiedKey Qualified object name as key (e.g., "POLICY_NAME" or "db.schema.POLICY_NAME")
     * @param value Value to be formatted (automatically detects type)
     * @param database Snowflake database for escaping
     * @return Formatted string as "escapedObjectName = formattedValue"
     *
     * Examples:
     *   formatEscapedObjectKey_SmartQuotedValue("REQUIRE_STEP_UP", "true", database) -> "REQUIRE_STEP_UP = TRUE"
     *   formatEscapedObjectKey_SmartQuotedValue("MIN_VALUE", "100", database) -> "MIN_VALUE = 100"
     *   formatEscapedObjectKey_SmartQuotedValue("ENV", "prod", database) -> "ENV = 'prod'"
     */
    public static String formatEscapedObjectKey_SmartQuotedValue(String qualifiedKey, String value, Database database) {
        if (qualifiedKey == null || value == null) {
            return "";
        }
        return String.format("%s = %s",
            escapeQualifiedObjectName(qualifiedKey, database),
            quoteValueIfNeeded(value, database));
    }

    /**
     * Counts non-null values among provided objects.
     *
     * @param objects Objects to check
     * @return Number of non-null objects
     *
     * Examples:
     *   countNonNulls(null, "value", null) -> 1
     *   countNonNulls("a", "b", "c") -> 3
     *   countNonNulls(null, null) -> 0
     */
    public static long countNonNulls(Object... objects) {
        // Throws NullPointerException if the array itself is null, e.g. countNonNulls((Object[])
        // null).
        return Arrays.stream(objects).filter(Objects::nonNull).count();
    }

    /**
     * Quotes a value if it's a string, leaves it unquoted if it's a boolean or a number.
     * Booleans are uppercased. The value is trimmed first.
     * Used for masking policy argument default values and tag allowed values.
     *
     * @param value String value to evaluate
     * @param database Snowflake database for escaping
     * @return String value properly quoted based on type
     *
     * Examples:
     *   quoteValueIfNeeded("true", database) -> "TRUE"
     *   quoteValueIfNeeded("false", database) -> "FALSE"
     *   quoteValueIfNeeded("100", database) -> "100"
     *   quoteValueIfNeeded("prod", database) -> "'prod'"
     */
    public static String quoteValueIfNeeded(String value, Database database) {
        // A null value throws NullPointerException here. Because of trimming, " 100 " yields "100"
        // and " prod " yields "'prod'".
        String trimmed = value.trim();

        // Boolean values (true/false) - no quotes
        if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)) {
            return trimmed.toUpperCase();
        }

        // Numeric values (valid number) - no quotes
        try {
            // BigDecimal accepts signs and exponents, so "-1.5" and "1E3" stay unquoted. "NaN",
            // "Infinity" and "0x10" fail to parse and get quoted.
            new BigDecimal(trimmed);
            return trimmed; // Valid number, no quotes
        } catch (NumberFormatException ignored) {
            // Not a number, continue to string quoting
        }

        // String values - always quote with single quotes
        String escaped = database.escapeStringForDatabase(trimmed);
        return "'" + escaped + "'";
    }

    /**
     * Validates that a SQL expression doesn't contain SQL injection patterns.
     * Checks for semicolons, comment markers and dangerous keywords.
     *
     * @param value SQL expression to validate
     * @throws IllegalArgumentException if SQL injection patterns are detected
     *
     * Examples:
     *   validateNoSqlInjection("CURRENT_ROLE() IN ('ADMIN')") -> passes
     *   validateNoSqlInjection("x; DROP TABLE users") -> throws IllegalArgumentException
     *   validateNoSqlInjection("x -- comment") -> throws IllegalArgumentException
     */
    public static void validateNoSqlInjection(String value) {
        // A null value throws NullPointerException. The checks run in order (semicolon, comment
        // markers, keywords), and the first hit decides the message.
        String upperValue = value.toUpperCase();

        // Check for semicolon (statement separator)
        if (value.contains(";")) {
            throw new IllegalArgumentException("Expression contains semicolon - potential SQL injection");
        }

        // Check for comment markers
        if (value.contains("--") || value.contains("/*") || value.contains("*/")) {
            throw new IllegalArgumentException("Expression contains comment markers - potential SQL injection");
        }

        // Check for dangerous SQL keywords
        String[] dangerousKeywords = {"DROP", "DELETE", "INSERT", "UPDATE", "GRANT", "REVOKE",
                                      "UNION", "EXEC", "EXECUTE", "ALTER", "TRUNCATE", "MERGE"};
        for (String keyword : dangerousKeywords) {
            // Check if keyword appears as a whitespace-delimited word
            Pattern pattern = Pattern.compile("(^|\\s)" + keyword + "(\\s|$)");
            if (pattern.matcher(upperValue).find()) {
                throw new IllegalArgumentException(
                    "Expression contains dangerous keyword '" + keyword + "' - potential SQL injection");
            }
        }
    }

    /**
     * Escapes a qualified object name by splitting it on dots and escaping each component.
     * Names with one to three parts (catalog.schema.object) are escaped part by part;
     * names with more parts are escaped as a single identifier.
     *
     * @param objectName Potentially qualified object name (e.g., "MY_POLICY", "db.schema.MY_POLICY")
     * @param database Snowflake database for escaping
     * @return Properly escaped qualified object name, or the input itself if it is null or empty
     */
    public static String escapeQualifiedObjectName(String objectName, Database database) {
        if (objectName == null || objectName.isEmpty()) {
            return objectName;
        }

        // split drops trailing empty parts, so "A.B." is treated as two parts. "A..B" gives three
        // parts with an empty middle one. A dot inside a quoted name also splits.
        String[] parts = objectName.split("\\.");
        if (parts.length == 1) {
            // One part is escaped as a plain object, two as schema.object, three as
            // catalog.schema.object.
            return database.escapeObjectName(parts[0], DatabaseObject.class);
        } else if (parts.length == 2) {
            return database.escapeObjectName(parts[0], Schema.class) + "." +
                   database.escapeObjectName(parts[1], DatabaseObject.class);
        } else if (parts.length == 3) {
            return database.escapeObjectName(parts[0], Catalog.class) + "." +
                   database.escapeObjectName(parts[1], Schema.class) + "." +
                   database.escapeObjectName(parts[2], DatabaseObject.class);
        } else {
            // For 4+ parts, escape the whole name as a single identifier
            return database.escapeObjectName(objectName, DatabaseObject.class);
        }
    }

    /**
     * Formats a time travel timestamp for use in Snowflake FROM clause with AT/BEFORE.
     * This is different from {@link #quoteValueIfNeeded} because it also passes SQL expressions through.
     *
     * Supported formats:
     * 1. String literals: '2024-01-01 12:00:00' (auto-quotes if needed)
     * 2. Type casts using the :: operator
     * 3. Function calls with uppercase names: TO_TIMESTAMP_LTZ(...), DATEADD(...), etc.
     *
     * @param timestamp the timestamp to format (with AT/BEFORE already stripped)
     * @param database the database for escaping
     * @return properly formatted timestamp safe for SQL execution
     */
    public static String formatTimestampForTimeTravel(String timestamp, Database database) {
        // Null or empty input is returned unchanged and is not validated.
        if (StringUtils.isEmpty(timestamp)) {
            return timestamp;
        }

        // SECURITY: Validate the timestamp doesn't contain SQL injection patterns
        validateNoSqlInjection(timestamp);

        // Check if this looks like a Snowflake SQL expression/operator
        // These patterns indicate the user intentionally wrote SQL code
        boolean isSqlExpression =
            // Starts with a quote (already quoted string literal)
            timestamp.trim().startsWith("'") ||
            // Contains type cast syntax (e.g., '2024-01-01'::TIMESTAMP_LTZ)
            timestamp.contains("::") ||
            // Starts with a function call pattern (FUNCTION_NAME(...))
            timestamp.matches("^[A-Z_]+\\s*\\(.*");

        // The validation above runs first, so pass-through expressions are checked too. The
        // function test is case-sensitive and needs the name at the very start. "DATEADD(...)"
        // passes through, but "dateadd(...)", " DATEADD(...)", a name with digits, or a bare word
        // like CURRENT_TIMESTAMP gets quoted as a literal.
        if (isSqlExpression) {
            // This looks like SQL code - pass through as-is
            return timestamp;
        }

        // Otherwise, treat as a simple string literal and quote it
        return "'" + database.escapeStringForDatabase(timestamp) + "'";
    }
}
