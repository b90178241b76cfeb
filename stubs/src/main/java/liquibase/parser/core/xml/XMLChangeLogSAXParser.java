// Stand-in for the host framework (not the host's code): the XML changelog reader, here only as
// the type that namespace details name.
package liquibase.parser.core.xml;

import liquibase.parser.LiquibaseParser;

public class XMLChangeLogSAXParser implements LiquibaseParser {
}
