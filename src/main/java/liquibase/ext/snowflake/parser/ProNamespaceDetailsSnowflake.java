/*
 * Tells Liquibase's parser and serializer lookup that the pro-snowflake XML namespace is read by
 * the SAX changelog parser and written by the XML changelog serializer, and gives its short prefix
 * and schema location. Both supports methods accept either the namespace URI or the full XSD URL
 * as the namespace string. They say yes only when the parser or serializer is of the XML kind.
 */
package liquibase.ext.snowflake.parser;

import liquibase.parser.LiquibaseParser;
import liquibase.parser.NamespaceDetails;
import liquibase.parser.core.xml.XMLChangeLogSAXParser;
import liquibase.serializer.LiquibaseSerializer;
import liquibase.serializer.core.xml.XMLChangeLogSerializer;

/**
 * Defines the SAX ChangeLogParser and XMLChangeLogSerializer for snowflake pro changelogs namespace.
 * The namespaceURI should be in sync with the version from the xsd schema
 */
public class ProNamespaceDetailsSnowflake implements NamespaceDetails {

    public static final String SNOWFLAKE_PRO_NAMESPACE = "http://www.liquibase.org/xml/ns/pro-snowflake";
    public static final String SNOWFLAKE_PRO_XSD = SNOWFLAKE_PRO_NAMESPACE + "/liquibase-pro-snowflake-latest.xsd";

    @Override
    public int getPriority() {
        // Constant priority, the same for every namespace and caller.
        return 5;
    }

    @Override
    public boolean supports(LiquibaseSerializer serializer, String namespace) {
        return namespaceCorrect(namespace) && serializer instanceof XMLChangeLogSerializer;
    }

    @Override
    public boolean supports(LiquibaseParser parser, String namespace) {
        return namespaceCorrect(namespace) && (parser instanceof XMLChangeLogSAXParser);
    }

    @Override
    public String getShortName(String namespace) {
        // The namespace argument is ignored, so both accepted strings give the same prefix.
        return "pro-snowflake";
    }

    @Override
    public String getSchemaUrl(String namespace) {
        return SNOWFLAKE_PRO_XSD;
    }

    @Override
    public String[] getNamespaces() {
        return new String[]{SNOWFLAKE_PRO_NAMESPACE};
    }

    private boolean namespaceCorrect(String namespace) {
        // Exact, case-sensitive comparison against the namespace URI and against the XSD URL built
        // from it.
        return namespace.equals(SNOWFLAKE_PRO_NAMESPACE)
               || namespace.equals(SNOWFLAKE_PRO_XSD);
    }
}
