// Stand-in for the host framework (not the host's code): writes changelogs.
package liquibase.serializer;

public interface LiquibaseSerializer {
}
