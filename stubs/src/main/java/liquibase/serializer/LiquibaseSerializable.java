// Stand-in for the host framework (not the host's code): an object written to and read from
// changelogs and snapshots.
package liquibase.serializer;

import java.util.Set;

public interface LiquibaseSerializable {

    String getSerializedObjectName();

    String getSerializedObjectNamespace();

    Set<String> getSerializableFields();

    Object getSerializableFieldValue(String field);
}
