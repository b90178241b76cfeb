// Stand-in for the host framework (not the host's code): what a plug-in tells the host about an
// XML namespace it owns.
package liquibase.parser;

import liquibase.serializer.LiquibaseSerializer;

public interface NamespaceDetails {

    int getPriority();

    boolean supports(LiquibaseSerializer serializer, String namespace);

    boolean supports(LiquibaseParser parser, String namespace);

    String getShortName(String namespace);

    String getSchemaUrl(String namespace);

    String[] getNamespaces();
}
