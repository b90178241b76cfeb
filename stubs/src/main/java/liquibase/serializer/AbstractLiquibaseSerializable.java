// Stand-in for the host framework (not the host's code): serializes an object's fields by
// reflection.
package liquibase.serializer;

import java.util.Set;

public abstract class AbstractLiquibaseSerializable implements LiquibaseSerializable {

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/dbchangelog";
    }

    @Override
    public Set<String> getSerializableFields() {
        return ReflectionSerializer.getInstance().getFields(this);
    }

    @Override
    public Object getSerializableFieldValue(String field) {
        return ReflectionSerializer.getInstance().getValue(this, field);
    }
}
