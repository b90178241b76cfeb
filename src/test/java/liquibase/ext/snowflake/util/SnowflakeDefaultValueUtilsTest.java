/*
 * Checks which column default expressions SnowflakeDefaultValueUtils accepts for an added column
 * and for ALTER ... SET DEFAULT, and how it tells a function call from a literal.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SnowflakeDefaultValueUtilsTest {

    @Test
    void addColumnTakesLiteralsAndSequencesButNoFunctions() {
        assertTrue(SnowflakeDefaultValueUtils.isSafeForAddColumn(null));
        assertTrue(SnowflakeDefaultValueUtils.isSafeForAddColumn("db.s.seq.NEXTVAL"));
        assertTrue(SnowflakeDefaultValueUtils.isSafeForAddColumn("'f(x)'"));
        assertTrue(SnowflakeDefaultValueUtils.isSafeForAddColumn("False"));
        assertTrue(SnowflakeDefaultValueUtils.isSafeForAddColumn("-3.5"));
        // A call in parentheses before .NEXTVAL still counts as a sequence reference, not a
        // function.
        assertTrue(SnowflakeDefaultValueUtils.isSafeForAddColumn("s(1).NEXTVAL"));
        assertFalse(SnowflakeDefaultValueUtils.isSafeForAddColumn("CURRENT_TIMESTAMP()"));
        // The exponent form 1e3 is refused, and so is a sequence reference with a trailing space
        // on the next check.
        assertFalse(SnowflakeDefaultValueUtils.isSafeForAddColumn("1e3"));
        assertFalse(SnowflakeDefaultValueUtils.isSafeForAddColumn("seq.NEXTVAL "));
    }

    @Test
    void alterSetDefaultTakesSequencesOnly() {
        assertTrue(SnowflakeDefaultValueUtils.isSafeForAlterSetDefault("seq.nextval"));
        // A quoted literal or null is refused here, though both are accepted for an added column.
        assertFalse(SnowflakeDefaultValueUtils.isSafeForAlterSetDefault("'a'"));
        assertFalse(SnowflakeDefaultValueUtils.isSafeForAlterSetDefault(null));
        assertTrue(SnowflakeDefaultValueUtils.isFunctionDefault("a + f(b)"));
        // Parentheses inside a string literal do not make a function default.
        assertFalse(SnowflakeDefaultValueUtils.isFunctionDefault("'(1)'"));
    }
}
