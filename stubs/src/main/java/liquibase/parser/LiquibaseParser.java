// Stand-in for the host framework (not the host's code): reads changelogs.
package liquibase.parser;

public interface LiquibaseParser {
}
