// Stand-in for the host framework (not the host's code): marks an object whose fields are written
// straight into its parent's element.
package liquibase.serializer;

public interface UnwrappedLiquibaseSerializable extends LiquibaseSerializable {
}
