package liquibase.ext.snowflake.util;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.structure.core.DataType;

import net.snowflake.client.internal.jdbc.util.SnowflakeTypeHelper;

/**
 * Parser for Snowflake data type strings to Liquibase DataType objects.
 * 
 * <p>Parses type strings like "VARCHAR(255)", "DECIMAL(38,2)", "TIMESTAMP_NTZ" 
 * and creates properly populated Liquibase DataType structures.</p>
 * 
 * <p>Example usage:</p>
 * <pre>
 * DataType dataType = SnowflakeDataTypeParser.parse("VARCHAR(255)");
 * // Result: DataType with typeName="VARCHAR", columnSize=255
 * </pre>
 * 
 * <p><strong>Features:</strong></p>
 * <ul>
 *   <li>Parse precision/scale: DECIMAL(38,2)</li>
 *   <li>Parse length: VARCHAR(255)</li>
 *   <li>Handle types without parameters: TIMESTAMP_NTZ, BOOLEAN</li>
 *   <li>Case-insensitive type names</li>
 *   <li>Trim whitespace automatically</li>
 * </ul>
 * 
 * @see liquibase.structure.core.DataType
 */
public final class SnowflakeDataTypeParser {

    private SnowflakeDataTypeParser() {
        // Utility class - prevent instantiation
    }

    /**
     * Regex pattern to match Snowflake type strings.
     * Captures: TYPE_NAME (PRECISION, SCALE)
     * 
     * Examples:
     * - "VARCHAR(255)" -> group1="VARCHAR", group2="255", group3=null
     * - "DECIMAL(38,2)" -> group1="DECIMAL", group2="38", group3="2"
     * - "TIMESTAMP_NTZ" -> group1="TIMESTAMP_NTZ", group2=null, group3=null
     */
    private static final Pattern TYPE_PATTERN = Pattern.compile(
        "^([A-Z_0-9]+)(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?$",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Parses a Snowflake data type string into a Liquibase DataType object.
     * 
     * @param typeString the type string (e.g., "VARCHAR(255)", "DECIMAL(38,2)", "INTEGER")
     * @return DataType object with parsed components, a DataType holding only the original string
     *         if it cannot be parsed, or null if typeString is null or blank
     */
    public static DataType parse(String typeString) {
        // Whitespace-only input also returns null instead of the raw-string fallback used below.
        if (typeString == null || typeString.isBlank()) {
            return null;
        }

        // Uppercasing before matching makes the result's type name uppercase, even for input like
        // "varchar(10)".
        String normalizedType = typeString.trim().toUpperCase();
        Matcher matcher = TYPE_PATTERN.matcher(normalizedType);

        // Some inputs do not match: a name with a space (DOUBLE PRECISION), a space before the
        // parenthesis ("VARCHAR (10)"), more than two parameters, or a nested type like
        // ARRAY(INT). These come back as a DataType built from the original, untrimmed string,
        // with no size or JDBC type set.
        if (!matcher.matches()) {
            // If regex doesn't match, create simple DataType with just name
            return new DataType(typeString);
        }

        String typeName = matcher.group(1);
        String sizeStr = matcher.group(2);
        String scaleStr = matcher.group(3);

        Integer columnSize = null;
        Integer decimalDigits = null;

        // A number too large for int, e.g. VARCHAR(99999999999), fails to parse and also falls
        // back to the raw string.
        try {
            columnSize = (sizeStr != null) ? Integer.parseInt(sizeStr) : null;
            decimalDigits = (scaleStr != null) ? Integer.parseInt(scaleStr) : null;
        } catch (NumberFormatException e) {
            // If parsing fails, return simple DataType
            return new DataType(typeString);
        }

        // Create DataType with parsed components
        DataType dataType = new DataType(typeName);
        
        // Set JDBC data type ID
        int jdbcType = getJdbcType(typeName);
        dataType.setDataTypeId(jdbcType);
        
        // Set column properties
        dataType.setColumnSize(columnSize);
        dataType.setDecimalDigits(decimalDigits);
        
        // Set radix for numeric types
        if (isNumericType(typeName)) {
            // Radix is set only for numeric names. DECIMAL(38,2) gets size 38, digits 2 and radix
            // 10.
            dataType.setRadix(10);
        }
        
        // Set character octet length for string types (4 bytes per character for UTF-8)
        if (isStringType(typeName) && columnSize != null) {
            // VARCHAR(255) gives 1020; VARCHAR alone leaves the octet length unset. The product
            // overflows int once the size exceeds 536870911.
            dataType.setCharacterOctetLength(columnSize * 4);
        }

        return dataType;
    }

    /**
     * Determines the JDBC data type ID for a Snowflake type name.
     * Uses the Snowflake JDBC driver's SnowflakeTypeHelper for the type conversion.
     * 
     * @param typeName the Snowflake type name (case-insensitive)
     * @return JDBC type constant from java.sql.Types, or Types.OTHER if typeName is null
     */
    public static int getJdbcType(String typeName) {
        if (typeName == null) {
            return Types.OTHER;
        }

        // Uppercased so that callers outside parse can pass any casing.
        String snowflakeType = typeName.toUpperCase();
        
        // Use Snowflake's type helper for the conversion
        return SnowflakeTypeHelper.convertStringToType(snowflakeType);
    }

    /**
     * Checks if a type is numeric and should have a radix set.
     * 
     * @param typeName the type name (case-insensitive)
     * @return true if the type is numeric
     */
    public static boolean isNumericType(String typeName) {
        if (typeName == null) {
            return false;
        }
        
        String upper = typeName.toUpperCase();
        // Exact matches only. parse never passes "DOUBLE PRECISION" because its pattern rejects
        // the space, but direct callers can.
        return upper.equals("NUMBER") || 
               upper.equals("DECIMAL") || 
               upper.equals("NUMERIC") ||
               upper.equals("INT") || 
               upper.equals("INTEGER") || 
               upper.equals("BIGINT") || 
               upper.equals("SMALLINT") ||
               upper.equals("TINYINT") ||
               upper.equals("BYTEINT") ||
               upper.equals("FLOAT") || 
               upper.equals("FLOAT4") || 
               upper.equals("FLOAT8") ||
               upper.equals("DOUBLE") ||
               upper.equals("DOUBLE PRECISION") ||
               upper.equals("REAL");
    }

    /**
     * Checks if a type is a string type.
     */
    public static boolean isStringType(String typeName) {
        if (typeName == null) {
            return false;
        }
        
        String upper = typeName.toUpperCase();
        return upper.equals("VARCHAR") || 
               upper.equals("CHAR") || 
               upper.equals("CHARACTER") ||
               upper.equals("STRING") ||
               upper.equals("TEXT");
    }

    /**
     * Checks if a type is a binary type.
     */
    public static boolean isBinaryType(String typeName) {
        if (typeName == null) {
            return false;
        }
        
        String upper = typeName.toUpperCase();
        return upper.equals("BINARY") || 
               upper.equals("VARBINARY");
    }

    /**
     * Checks if a type is a date/time type.
     */
    public static boolean isDateTimeType(String typeName) {
        if (typeName == null) {
            return false;
        }
        
        String upper = typeName.toUpperCase();
        // startsWith covers TIMESTAMP and its suffixed forms such as TIMESTAMP_NTZ, TIMESTAMP_LTZ
        // and TIMESTAMP_TZ.
        return upper.equals("DATE") || 
               upper.equals("TIME") || 
               upper.equals("DATETIME") ||
               upper.startsWith("TIMESTAMP");
    }

    /**
     * Checks if a type is a semi-structured type.
     */
    public static boolean isSemiStructuredType(String typeName) {
        if (typeName == null) {
            return false;
        }
        
        String upper = typeName.toUpperCase();
        return upper.equals("VARIANT") || 
               upper.equals("OBJECT") || 
               upper.equals("ARRAY");
    }

    /**
     * Checks if a type is a geospatial type.
     */
    public static boolean isGeospatialType(String typeName) {
        if (typeName == null) {
            return false;
        }
        
        String upper = typeName.toUpperCase();
        return upper.equals("GEOGRAPHY") || 
               upper.equals("GEOMETRY");
    }
}
