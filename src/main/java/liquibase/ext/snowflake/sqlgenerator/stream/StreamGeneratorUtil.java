package liquibase.ext.snowflake.sqlgenerator.stream;

import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.change.stream.dto.StreamTimeTravelClause;
import liquibase.ext.snowflake.statement.stream.BaseCreateStreamStatement;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class providing common functionality for stream generators.
 * This class contains validation, SQL generation, and formatting logic that is shared
 * between stream generators.
 */
public final class StreamGeneratorUtil {

    private StreamGeneratorUtil() {
        // Private constructor to prevent instantiation
    }

    /**
     * Validates a base stream create statement.
     * 
     * @param statement The statement to validate
     * @param validationErrors The ValidationErrors collection to add errors to
     */
    public static void validateBaseStreamStatement(BaseCreateStreamStatement statement, ValidationErrors validationErrors) {
        if (StringUtils.isEmpty(statement.getStreamName())) {
            validationErrors.addError("streamName is required");
        }
        if (StringUtils.isEmpty(statement.getSourceName())) {
            validationErrors.addError("sourceName is required");
        }
        // ifNotExists and replaceIfExists are mutually exclusive
        if (statement.isReplaceIfExists() && statement.isIfNotExists()) {
            // appendCreateStreamClause would otherwise emit both OR REPLACE and IF NOT EXISTS in
            // one statement.
            validationErrors.addError("replaceIfExists and ifNotExists cannot both be true");
        }
    }

    /**
     * Validates time travel clause configuration.
     * 
     * @param ttClause The time travel clause to validate
     * @param validationErrors The ValidationErrors collection to add errors to
     */
    public static void validateTimeTravelClause(TimeTravelClause ttClause, ValidationErrors validationErrors) {
        if (ttClause == null) return;
        
        if (StringUtils.isEmpty(ttClause.getTimeTravelType())) {
            validationErrors.addError("timeTravelType is required when timeTravelClause is specified");
            // Returns early so a missing type yields a single error, with no second error about
            // the value count.
            return;
        }
        
        // Ensure exactly one of timestamp, offset, statement, or stream is specified
        int valueCount = 0;
        if (StringUtils.isNotEmpty(ttClause.getTimestamp())) valueCount++;
        if (StringUtils.isNotEmpty(ttClause.getOffset())) valueCount++;
        if (StringUtils.isNotEmpty(ttClause.getStatement())) valueCount++;
        // A stream value counts only for a StreamTimeTravelClause. On the base clause type it is
        // never considered.
        if (ttClause instanceof StreamTimeTravelClause streamTTC && StringUtils.isNotEmpty(streamTTC.getStream())) valueCount++;
        
        // Zero values and more than one value give different messages, but either makes the clause
        // invalid.
        if (valueCount == 0) {
            String validTypes = ttClause instanceof StreamTimeTravelClause 
                ? "timestamp, offset, statement, or stream"
                : "timestamp, offset, or statement";
            validationErrors.addError("timeTravelClause must specify one of: " + validTypes);
        } else if (valueCount > 1) {
            String validTypes = ttClause instanceof StreamTimeTravelClause 
                ? "timestamp, offset, statement, or stream"
                : "timestamp, offset, or statement";
            validationErrors.addError("timeTravelClause can only specify one of: " + validTypes);
        }
    }

    /**
     * Appends WITH TAG clause to the SQL statement.
     * 
     * @param builder The StringBuilder to append to
     * @param tags The tags to append
     * @param database The database for proper escaping
     */
    public static void appendTags(StringBuilder builder, MapWrapper tags, Database database) {
        if (tags == null || tags.getEntries() == null || tags.getEntries().isEmpty()) {
            return;
        }
        
        String tagItems = tags.getEntries().stream()
                .map(tag -> "\n        " + ProSnowflakeStringUtil.formatEscapedObjectKey_EscapedQuotedValue(
                    tag.getKey(), tag.getValue(), database))
                .collect(Collectors.joining(","));
        // Each tag goes on its own indented line, separated by commas, and the closing parenthesis
        // gets its own line. Null or empty tags add nothing, not even an empty WITH TAG ().
        builder.append("\n    WITH TAG (").append(tagItems).append("\n    )");
    }

    /**
     * Appends time travel clause to the SQL statement.
     * 
     * @param builder The StringBuilder to append to
     * @param ttClause The time travel clause
     * @param database The database for proper escaping
     */
    public static void appendTimeTravelClause(StringBuilder builder, TimeTravelClause ttClause, Database database) {
        if (ttClause == null) return;
        
        // The time travel type is written as given, followed by an opening parenthesis that the
        // last line always closes.
        builder.append("\n    ").append(ttClause.getTimeTravelType()).append(" (");
        
        // The first non-empty value wins, in the order timestamp, offset, statement, stream. This
        // relies on validateTimeTravelClause having allowed exactly one of them. With none set,
        // the output is the type followed by empty parentheses.
        if (StringUtils.isNotEmpty(ttClause.getTimestamp())) {
            appendTimestampValue(builder, ttClause.getTimestamp(), database);
        } else if (StringUtils.isNotEmpty(ttClause.getOffset())) {
            // The offset is written as given, without quotes or escaping.
            builder.append("OFFSET => ").append(ttClause.getOffset());
        } else if (StringUtils.isNotEmpty(ttClause.getStatement())) {
            builder.append("STATEMENT => '").append(
                database.escapeStringForDatabase(ttClause.getStatement())).append("'");
        } else if (ttClause instanceof StreamTimeTravelClause streamTTC && StringUtils.isNotEmpty(streamTTC.getStream())) {
            builder.append("STREAM => '").append(
                database.escapeStringForDatabase(streamTTC.getStream())).append("'");
        }
        
        builder.append(")");
    }

    /**
     * Appends timestamp value with SQL expression detection and security validation.
     * 
     * @param builder The StringBuilder to append to
     * @param timestamp The timestamp value
     * @param database The database for proper escaping
     */
    private static void appendTimestampValue(StringBuilder builder, String timestamp, Database database) {
        // First validate for SQL injection attempts
        ProSnowflakeStringUtil.validateNoSqlInjection(timestamp);
        
        // Detect if timestamp is a SQL expression or a literal value
        boolean isSqlExpression = timestamp.trim().startsWith("'") ||
                                 timestamp.contains("::") ||
                                 timestamp.matches("^[A-Z_]+\\s*\\(.*");

        // Anything starting with a quote, containing "::", or starting with an uppercase name
        // followed by "(" is written raw after TIMESTAMP =>. For example CURRENT_TIMESTAMP() or
        // x::TIMESTAMP_TZ is written raw. Only uppercase function names match, so a lowercase call
        // falls through and is quoted as a literal.
        if (isSqlExpression) {
            // It's a SQL expression, don't escape or quote
            builder.append("TIMESTAMP => ").append(timestamp);
        } else {
            // It's a literal value, escape and quote it
            builder.append("TIMESTAMP => '").append(
                database.escapeStringForDatabase(timestamp)).append("'");
        }
    }

    /**
     * Appends standard CREATE STREAM clause modifiers.
     * 
     * @param builder The StringBuilder to append to
     * @param replaceIfExists Whether to use OR REPLACE
     * @param ifNotExists Whether to use IF NOT EXISTS
     */
    public static void appendCreateStreamClause(StringBuilder builder, boolean replaceIfExists, boolean ifNotExists) {
        // Writes "CREATE [OR REPLACE] STREAM [IF NOT EXISTS] " with a trailing space, so the
        // caller appends the stream name directly. This method does not check the two flags
        // against each other.
        builder.append("CREATE");
        if (replaceIfExists) {
            builder.append(" OR REPLACE");
        }
        builder.append(" STREAM ");
        if (ifNotExists) {
            builder.append("IF NOT EXISTS ");
        }
    }

    /**
     * Appends COPY GRANTS clause if specified.
     * 
     * @param builder The StringBuilder to append to
     * @param copyGrants Whether to copy grants from the existing stream
     */
    public static void appendCopyGrants(StringBuilder builder, boolean copyGrants) {
        if (copyGrants) {
            builder.append("\n    COPY GRANTS");
        }
    }

    /**
     * Appends ON clause for the source object.
     * 
     * @param builder The StringBuilder to append to
     * @param sourceType The type of source (e.g., "TABLE", "VIEW", "EXTERNAL TABLE")
     * @param sourceCatalogName The source catalog name
     * @param sourceSchemaName The source schema name
     * @param sourceName The source object name
     * @param objectType The class of the source object for proper escaping
     * @param database The database for proper escaping
     */
    public static void appendOnSourceClause(StringBuilder builder, String sourceType, 
            String sourceCatalogName, String sourceSchemaName, String sourceName, 
            Class<? extends DatabaseObject> objectType, Database database) {
        // The source type is written as given. Only the qualified object name goes through
        // database escaping.
        builder.append("\n    ON ").append(sourceType).append(" ");
        builder.append(database.escapeObjectName(sourceCatalogName, sourceSchemaName, sourceName, objectType));
    }

    /**
     * Appends comment clause to the SQL statement with proper escaping.
     * 
     * @param builder The StringBuilder to append to
     * @param comment The comment text
     * @param database The database for proper escaping
     */
    public static void appendComment(StringBuilder builder, String comment, Database database) {
        if (StringUtils.isNotEmpty(comment)) {
            // The comment text is escaped by the database and wrapped in single quotes. A null or
            // empty comment adds no clause.
            builder.append("\n    COMMENT = '");
            // Use database-specific escaping to prevent SQL injection
            builder.append(database.escapeStringForDatabase(comment));
            builder.append("'");
        }
    }

    /**
     * Appends APPEND_ONLY clause if enabled.
     * 
     * @param builder The StringBuilder to append to
     * @param appendOnly Whether to create append-only stream
     */
    public static void appendAppendOnly(StringBuilder builder, Boolean appendOnly) {
        // A null Boolean is treated as false and adds nothing. The same holds for
        // SHOW_INITIAL_ROWS and INSERT_ONLY.
        if (Boolean.TRUE.equals(appendOnly)) {
            builder.append("\n    APPEND_ONLY = TRUE");
        }
    }

    /**
     * Appends SHOW_INITIAL_ROWS clause if enabled.
     * 
     * @param builder The StringBuilder to append to
     * @param showInitialRows Whether to show initial rows in the stream
     */
    public static void appendShowInitialRows(StringBuilder builder, Boolean showInitialRows) {
        if (Boolean.TRUE.equals(showInitialRows)) {
            builder.append("\n    SHOW_INITIAL_ROWS = TRUE");
        }
    }

    /**
     * Appends INSERT_ONLY clause if enabled.
     * 
     * @param builder The StringBuilder to append to
     * @param insertOnly Whether to create insert-only stream
     */
    public static void appendInsertOnly(StringBuilder builder, Boolean insertOnly) {
        if (Boolean.TRUE.equals(insertOnly)) {
            builder.append("\n    INSERT_ONLY = TRUE");
        }
    }
}
