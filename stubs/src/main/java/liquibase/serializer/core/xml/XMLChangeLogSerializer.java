// Stand-in for the host framework (not the host's code): the XML changelog writer, here only as
// the type that namespace details name.
package liquibase.serializer.core.xml;

import liquibase.serializer.LiquibaseSerializer;

public class XMLChangeLogSerializer implements LiquibaseSerializer {
}
