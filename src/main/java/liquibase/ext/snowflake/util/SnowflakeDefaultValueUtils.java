package liquibase.ext.snowflake.util;

import java.util.regex.Pattern;

/**
 * Utility class for Snowflake default value operations.
 * 
 * This class provides helper methods for classifying default values that contain
 * SQL functions, sequence references, or other non-literal values that Liquibase
 * cannot parse correctly.
 * 
 * <p>Recognized default value patterns:</p>
 * <ul>
 *   <li><strong>String literals</strong>: 'value' - single-quoted strings</li>
 *   <li><strong>Numeric literals</strong>: Integer and decimal values, optionally negative</li>
 *   <li><strong>Boolean literals</strong>: TRUE/FALSE values with case-insensitive support</li>
 *   <li><strong>Sequence references</strong>: sequence_name.NEXTVAL for automatic
 *       value generation in Snowflake</li>
 *   <li><strong>SQL functions</strong>: CURRENT_TIMESTAMP(), UUID_STRING(), etc.
 *       for dynamic default values</li>
 * </ul>
 * 
 * @see liquibase.change.core.AddDefaultValueChange
 */
public final class SnowflakeDefaultValueUtils {
    
    /**
     * Regex pattern to match sequence default values.
     * Matches: sequence_name.NEXTVAL (case insensitive)
     */
    private static final Pattern SEQUENCE_PATTERN = Pattern.compile(
        ".*\\.NEXTVAL$", Pattern.CASE_INSENSITIVE);
    
    /**
     * Regex pattern to match string literal default values.
     * Matches: 'any value'
     */
    private static final Pattern STRING_PATTERN = Pattern.compile(
        "^'.*'$", Pattern.DOTALL);
    
    /**
     * Regex pattern to match boolean literal default values.
     * Matches: TRUE or FALSE (case insensitive)
     */
    private static final Pattern BOOLEAN_PATTERN = Pattern.compile(
        "^(TRUE|FALSE)$", Pattern.CASE_INSENSITIVE);
    
    /**
     * Regex pattern to match numeric literal default values.
     * Matches: any numeric value (integer or decimal, positive or negative)
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(
        "^-?\\d+(\\.\\d+)?$");
    
    /**
     * Regex pattern to match function call default values.
     * Matches: function_name(parameters) pattern
     * This is a best-effort pattern for identifying function calls that
     * Liquibase cannot parse, requiring manual implementation.
     */
    private static final Pattern FUNCTION_PATTERN = Pattern.compile(
        ".*\\(.*\\).*");
    
    /**
     * Private constructor to prevent instantiation.
     * This is a utility class with only static methods.
     */
    private SnowflakeDefaultValueUtils() {
        // Utility class - no instantiation
    }
    
    /**
     * Checks if a default value represents a sequence default reference.
     * 
     * <p>Sequence defaults use the pattern: {@code sequence_name.NEXTVAL}</p>
     * 
     * <p><strong>Implementation Details:</strong></p>
     * <ul>
     *   <li>Detection: Regex pattern matching</li>
     *   <li>Pattern: {@code .*\\.NEXTVAL$} (case-insensitive)</li>
     *   <li>Matches: {@code table_seq.NEXTVAL}, {@code schema.seq_name.NEXTVAL}</li>
     * </ul>
     * 
     * @param defaultValue the default value string to check
     * @return true if this is a sequence default
     */
    public static boolean isSequenceDefault(String defaultValue) {
        // Pattern.matcher throws NullPointerException on null, so every classifier answers false
        // for null before it matches anything.
        if (defaultValue == null) {
            return false;
        }
        
        // matches() must cover the whole value, so the prefix can be any text without line breaks,
        // even empty. "seq.NEXTVAL", "db.s.seq.nextval" and ".NEXTVAL" all pass. "seq.NEXTVAL "
        // with a trailing space fails, because nothing trims the input.
        return SEQUENCE_PATTERN.matcher(defaultValue).matches();
    }
    
    /**
     * Checks if a default value is a string literal.
     * 
     * <p>String literals are enclosed in single quotes and can be safely
     * handled by Liquibase.</p>
     * 
     * @param defaultValue the default value string to check
     * @return true if this is a string literal
     */
    public static boolean isStringLiteral(String defaultValue) {
        if (defaultValue == null) {
            return false;
        }
        
        // Only the first and last characters are checked, and DOTALL lets the middle span lines.
        // "''", "'a\nb'" and "'a' || 'b'" all count as literals, but a lone "'" does not.
        return STRING_PATTERN.matcher(defaultValue).matches();
    }
    
    /**
     * Checks if a default value is a boolean literal.
     * 
     * <p>Boolean literals are TRUE or FALSE (case insensitive) and can be
     * safely handled by Liquibase.</p>
     * 
     * @param defaultValue the default value string to check
     * @return true if this is a boolean literal
     */
    public static boolean isBooleanLiteral(String defaultValue) {
        if (defaultValue == null) {
            return false;
        }
        
        // No trimming or quoting is accepted. "true" and "False" pass; " TRUE" and "'TRUE'" do
        // not, and the latter is a string literal instead.
        return BOOLEAN_PATTERN.matcher(defaultValue).matches();
    }
    
    /**
     * Checks if a default value is a numeric literal.
     * 
     * <p>Numeric literals can be safely handled by Liquibase.</p>
     * 
     * @param defaultValue the default value string to check
     * @return true if this is a numeric literal
     */
    public static boolean isNumericLiteral(String defaultValue) {
        if (defaultValue == null) {
            return false;
        }
        
        // Plain decimal notation only. "42" and "-3.5" pass; "+1", ".5", "1." and "1e3" fail.
        return NUMBER_PATTERN.matcher(defaultValue).matches();
    }
    
    /**
     * Checks if a default value represents a function call.
     * 
     * <p>Function-based defaults are typically not handled correctly by Liquibase
     * and may require manual implementation. This includes SQL functions like
     * {@code CURRENT_TIMESTAMP()}, {@code UUID_STRING()}, etc.</p>
     * 
     * <p><strong>Implementation Details:</strong></p>
     * <ul>
     *   <li>Detection method: Contains parentheses AND is not a string literal</li>
     *   <li>Pattern: {@code .*\\(.*\\).*} (best-effort function call pattern)</li>
     *   <li>Matches: {@code CURRENT_TIMESTAMP()}, {@code UUID_STRING()}, {@code GETDATE()}</li>
     *   <li>Edge cases: String literals with parentheses are excluded</li>
     * </ul>
     * 
     * @param defaultValue the default value string to check
     * @return true if this appears to be a function call default
     */
    public static boolean isFunctionDefault(String defaultValue) {
        if (defaultValue == null) {
            return false;
        }
        
        // Exclude string literals that might contain parentheses
        if (isStringLiteral(defaultValue)) {
            return false;
        }
        
        // Any pair of parentheses anywhere counts, for example "(1)" or "a + f(b)", with no check
        // that a name precedes it. A line break inside the value prevents a match because the
        // pattern has no DOTALL.
        return FUNCTION_PATTERN.matcher(defaultValue).matches();
    }
    
    /**
     * Validates if a default value is safe to use with SNOWFLAKE_ADD_COLUMN.
     * 
     * <p>This method checks if the default value follows supported patterns:</p>
     * <ul>
     *   <li><strong>Supported</strong>: No default (null), sequence defaults (NEXTVAL),
     *       string/numeric/boolean literals</li>
     *   <li><strong>Not supported</strong>: Function-based defaults and any other pattern</li>
     * </ul>
     * 
     * @param defaultValue the default value to validate
     * @return true if the default value is safe to use with SNOWFLAKE_ADD_COLUMN, false otherwise
     */
    public static boolean isSafeForAddColumn(String defaultValue) {
        // This is the reverse of isSafeForAlterSetDefault, which rejects null.
        if (defaultValue == null) {
            return true; // null is safe - no default value
        }
        
        // Sequence defaults - safe
        if (isSequenceDefault(defaultValue)) {
            // The accepting checks must stay ahead of the function check. "s(1).NEXTVAL" matches
            // both the sequence and the function patterns, and it is accepted only because the
            // sequence test runs first.
            return true;
        }
        
        // String literals - safe
        if (isStringLiteral(defaultValue)) {
            return true;
        }
        
        // Boolean literals - safe
        if (isBooleanLiteral(defaultValue)) {
            return true;
        }
        
        // Numeric literals - safe
        if (isNumericLiteral(defaultValue)) {
            return true;
        }
        
        // Function defaults - not safe for ADD COLUMN
        if (isFunctionDefault(defaultValue)) {
            return false;
        }
        
        // Everything else (unknown patterns) - not safe for ADD COLUMN
        return false;
    }
    
    /**
     * Validates if a default value is safe to use with SNOWFLAKE_SET_DEFAULT.
     * 
     * <p>Only sequence defaults (NEXTVAL) are supported; null and all other
     * patterns are not.</p>
     * 
     * @param defaultValue the default value to validate
     * @return true if the default value is safe to use with SNOWFLAKE_SET_DEFAULT, false otherwise
     */
    public static boolean isSafeForAlterSetDefault(String defaultValue) {
        // Delegates directly, so null is rejected here, while isSafeForAddColumn accepts it.
        return isSequenceDefault(defaultValue);
    }
}
