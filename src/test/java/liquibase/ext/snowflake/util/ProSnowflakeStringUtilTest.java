/*
 * Pins down how ProSnowflakeStringUtil renders key = value fragments for Snowflake SQL. It covers
 * which values get single quotes with inner quotes doubled and which names get double quotes part
 * by part. It also covers which expressions are refused with IllegalArgumentException and how
 * time-travel timestamps are passed through or quoted.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import liquibase.database.core.SnowflakeDatabase;

import org.junit.jupiter.api.Test;

class ProSnowflakeStringUtilTest {

    private final SnowflakeDatabase database = new SnowflakeDatabase();

    @Test
    void formatsKeysAndValues() {
        assertEquals("COMMENT = 'x'", ProSnowflakeStringUtil.formatKey_QuotedValue("COMMENT", "x"));
        // The apostrophe is doubled inside the quotes, giving it''s.
        assertEquals("COMMENT = 'it''s'", ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("COMMENT", "it's", database));
        assertEquals("SIZE = 10", ProSnowflakeStringUtil.formatKey_RawValue("SIZE", "10"));
        // Only the part with a space is double-quoted; DB stays bare, so the value is escaped per
        // dotted part.
        assertEquals("WAREHOUSE = DB.\"my wh\"", ProSnowflakeStringUtil.formatKey_EscapedObjectValue("WAREHOUSE", "DB.my wh", database));
        assertEquals("DB.S.TAG1 = 'prod''s'", ProSnowflakeStringUtil.formatEscapedObjectKey_EscapedQuotedValue("DB.S.TAG1", "prod's", database));
        assertEquals("P = 'CURRENT_ROLE()'", ProSnowflakeStringUtil.formatEscapedObjectKey_ValidatedQuotedValue("P", "CURRENT_ROLE()", database));
        // The expression passes the injection check and is then quoted whole, turning 'ADMIN' into
        // ''ADMIN''.
        assertEquals("P = 'CURRENT_ROLE() IN (''ADMIN'')'", ProSnowflakeStringUtil.formatEscapedObjectKey_ValidatedQuotedValue("P", "CURRENT_ROLE() IN ('ADMIN')", database));
        assertEquals("MIN = 100", ProSnowflakeStringUtil.formatEscapedObjectKey_SmartQuotedValue("MIN", "100", database));
        // A missing key or value adds nothing to the SQL being built.
        assertEquals("", ProSnowflakeStringUtil.formatKey_QuotedValue("COMMENT", null));
        assertEquals("", ProSnowflakeStringUtil.formatKey_EscapedObjectValue(null, "WH", database));
        // Two of the three arguments are null, leaving a count of 1.
        assertEquals(1, ProSnowflakeStringUtil.countNonNulls(null, "v", null));
    }

    @Test
    void quotesOnlyWhatIsNotBooleanOrNumber() {
        // Surrounding spaces are trimmed and the boolean is uppercased and left bare.
        assertEquals("TRUE", ProSnowflakeStringUtil.quoteValueIfNeeded(" true ", database));
        assertEquals("-1.5", ProSnowflakeStringUtil.quoteValueIfNeeded("-1.5", database));
        // NaN is quoted: plain decimals such as -1.5 count as numbers, but this word does not.
        assertEquals("'NaN'", ProSnowflakeStringUtil.quoteValueIfNeeded("NaN", database));
        assertEquals("'prod''s'", ProSnowflakeStringUtil.quoteValueIfNeeded("prod's", database));
    }

    @Test
    void refusesInjectionPatterns() {
        ProSnowflakeStringUtil.validateNoSqlInjection("CURRENT_ROLE() IN ('ADMIN')");
        // DROPPED_AT passes although it starts with DROP, so the keyword must stand alone to be
        // refused.
        ProSnowflakeStringUtil.validateNoSqlInjection("DROPPED_AT");
        assertEquals("Expression contains semicolon - potential SQL injection", assertThrows(IllegalArgumentException.class,
                () -> ProSnowflakeStringUtil.validateNoSqlInjection("x; y")).getMessage());
        assertEquals("Expression contains comment markers - potential SQL injection", assertThrows(IllegalArgumentException.class,
                () -> ProSnowflakeStringUtil.validateNoSqlInjection("x /* y")).getMessage());
        assertEquals("Expression contains dangerous keyword 'DROP' - potential SQL injection", assertThrows(IllegalArgumentException.class,
                () -> ProSnowflakeStringUtil.validateNoSqlInjection("x drop table")).getMessage());
        assertThrows(IllegalArgumentException.class,
                () -> ProSnowflakeStringUtil.formatEscapedObjectKey_ValidatedQuotedValue("P", "1 -- x", database));
    }

    @Test
    void escapesQualifiedNamesPartByPart() {
        assertEquals("T", ProSnowflakeStringUtil.escapeQualifiedObjectName("T", database));
        assertEquals("S.\"my t\"", ProSnowflakeStringUtil.escapeQualifiedObjectName("S.my t", database));
        // ORDER is quoted as a reserved word while D and S stay bare.
        assertEquals("D.S.\"ORDER\"", ProSnowflakeStringUtil.escapeQualifiedObjectName("D.S.ORDER", database));
        // A four-part name is not split but quoted whole.
        assertEquals("\"A.B.C.D\"", ProSnowflakeStringUtil.escapeQualifiedObjectName("A.B.C.D", database));
        assertEquals("", ProSnowflakeStringUtil.escapeQualifiedObjectName("", database));
    }

    @Test
    void formatsTimeTravelTimestamps() {
        assertEquals("'2024-01-01 12:00:00'", ProSnowflakeStringUtil.formatTimestampForTimeTravel("2024-01-01 12:00:00", database));
        // Input already quoted and cast is left unchanged.
        assertEquals("'2024-01-01'::TIMESTAMP_LTZ", ProSnowflakeStringUtil.formatTimestampForTimeTravel("'2024-01-01'::TIMESTAMP_LTZ", database));
        assertEquals("DATEADD(hour, -1, CURRENT_TIMESTAMP())", ProSnowflakeStringUtil.formatTimestampForTimeTravel("DATEADD(hour, -1, CURRENT_TIMESTAMP())", database));
        // The lowercase dateadd(x) is quoted as a literal, unlike the uppercase DATEADD call
        // above.
        assertEquals("'dateadd(x)'", ProSnowflakeStringUtil.formatTimestampForTimeTravel("dateadd(x)", database));
        assertThrows(IllegalArgumentException.class,
                () -> ProSnowflakeStringUtil.formatTimestampForTimeTravel("'2024'; DELETE FROM T", database));
    }
}
