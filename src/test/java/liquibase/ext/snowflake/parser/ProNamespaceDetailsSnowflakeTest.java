/*
 * Checks that the first NamespaceDetails found through ServiceLoader claims the pro-snowflake
 * namespace and its latest XSD for the XML parser and serializer. It also checks that the core
 * changelog namespace and other parsers are refused, and that the XSD maps to the short name
 * pro-snowflake.
 */
package liquibase.ext.snowflake.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ServiceLoader;

import liquibase.parser.LiquibaseParser;
import liquibase.parser.NamespaceDetails;
import liquibase.parser.core.xml.XMLChangeLogSAXParser;
import liquibase.serializer.core.xml.XMLChangeLogSerializer;

import org.junit.jupiter.api.Test;

class ProNamespaceDetailsSnowflakeTest {

    @Test
    void isRegisteredForTheNamespaceAndItsSchema() {
        // findFirst tests only the first provider in ServiceLoader order, and orElseThrow fails
        // the test when none is registered.
        NamespaceDetails details = ServiceLoader.load(NamespaceDetails.class).findFirst().orElseThrow();
        String xsd = "http://www.liquibase.org/xml/ns/pro-snowflake/liquibase-pro-snowflake-latest.xsd";
        assertTrue(details.supports(new XMLChangeLogSAXParser(), "http://www.liquibase.org/xml/ns/pro-snowflake"));
        assertTrue(details.supports(new XMLChangeLogSerializer(), xsd));
        assertFalse(details.supports(new XMLChangeLogSAXParser(), "http://www.liquibase.org/xml/ns/dbchangelog"));
        // An anonymous parser that is neither the SAX parser nor the serializer is refused, even
        // for the supported XSD.
        assertFalse(details.supports(new LiquibaseParser() { }, xsd));
        assertEquals("pro-snowflake", details.getShortName(xsd));
        // With an arbitrary argument the latest XSD URL is still returned.
        assertEquals(xsd, details.getSchemaUrl("any"));
    }
}
