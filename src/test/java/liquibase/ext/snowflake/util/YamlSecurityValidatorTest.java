/*
 * Checks that YamlSecurityValidator loads plain YAML into maps and lists. It refuses blank input,
 * duplicate keys, deep nesting, type tags, and strings or keys that fail the SQL injection check,
 * each with IllegalArgumentException.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class YamlSecurityValidatorTest {

    @Test
    void parsesSafeYaml() {
        Object loaded = YamlSecurityValidator.parseAndValidate("name: ORDERS\ncolumns: [ID, 'CURRENT_ROLE()']\n");
        // The quoted CURRENT_ROLE() loads as a string with its parentheses, which alone do not
        // trip the injection check.
        assertEquals(Map.of("name", "ORDERS", "columns", List.of("ID", "CURRENT_ROLE()")), loaded);
    }

    @Test
    void refusesUnsafeYaml() {
        assertEquals("YAML string cannot be null or empty", assertThrows(IllegalArgumentException.class,
                () -> YamlSecurityValidator.validateYamlSecurity("   ")).getMessage());
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> YamlSecurityValidator.validateYamlSecurity("a: 1\na: 2\n")).getMessage().startsWith("Invalid YAML format"));
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> YamlSecurityValidator.validateYamlSecurity("[".repeat(60) + "]".repeat(60))).getMessage().startsWith("Invalid YAML format"));
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> YamlSecurityValidator.validateYamlSecurity("!!java.io.File [x]")).getMessage().startsWith("Invalid YAML format"));
        assertEquals("Expression contains semicolon - potential SQL injection", assertThrows(IllegalArgumentException.class,
                () -> YamlSecurityValidator.validateYamlSecurity("q: [ok, 'x; DROP TABLE T']")).getMessage());
        // Keys are checked as well as values, so drop in a key is refused.
        assertThrows(IllegalArgumentException.class, () -> YamlSecurityValidator.validateYamlSecurity("'drop t': 1"));
    }
}
