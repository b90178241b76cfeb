/*
 * Checks how SnowflakeDataTypeParser turns a type string into a DataType. The name is trimmed and
 * uppercased, and the JDBC type, size, scale and radix are filled in. Input it cannot read whole
 * is kept verbatim as the type name, with the other fields left null.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Types;

import liquibase.structure.core.DataType;

import org.junit.jupiter.api.Test;

class SnowflakeDataTypeParserTest {

    @Test
    void parsesNameSizeAndScale() {
        DataType varchar = SnowflakeDataTypeParser.parse(" varchar(255) ");
        assertEquals("VARCHAR", varchar.getTypeName());
        assertEquals(Types.VARCHAR, varchar.getDataTypeId());
        assertEquals(255, varchar.getColumnSize());
        // Octet length is four bytes per character: 255 × 4 = 1020; a character type gets no
        // radix.
        assertEquals(1020, varchar.getCharacterOctetLength());
        assertNull(varchar.getRadix());

        DataType number = SnowflakeDataTypeParser.parse("NUMBER(38,2)");
        assertEquals(Types.NUMERIC, number.getDataTypeId());
        assertEquals(38, number.getColumnSize());
        assertEquals(2, number.getDecimalDigits());
        assertEquals(10, number.getRadix());
    }

    @Test
    void keepsWhatItCannotParseAsTheRawString() {
        assertNull(SnowflakeDataTypeParser.parse("  "));
        DataType spaced = SnowflakeDataTypeParser.parse("DOUBLE PRECISION");
        assertEquals("DOUBLE PRECISION", spaced.getTypeName());
        assertNull(spaced.getDataTypeId());
        // A size beyond the int range does not throw; the whole string becomes the name.
        DataType tooLarge = SnowflakeDataTypeParser.parse("VARCHAR(99999999999)");
        assertEquals("VARCHAR(99999999999)", tooLarge.getTypeName());
        assertNull(tooLarge.getColumnSize());
    }
}
