// Stand-in for the host framework (not the host's code): a database object keeps its values as
// named attributes, which are also its serializable fields.
package liquibase.structure;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import liquibase.structure.core.Schema;

public abstract class AbstractDatabaseObject implements DatabaseObject {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    @Override
    public String getName() {
        return getAttribute("name", String.class);
    }

    @Override
    public DatabaseObject setName(String name) {
        return setAttribute("name", name);
    }

    @Override
    public Schema getSchema() {
        return getAttribute("schema", Schema.class);
    }

    public DatabaseObject setSchema(Schema schema) {
        return setAttribute("schema", schema);
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        // This gives null for every type, where the host's tables and columns name the objects
        // that hold them.
        return null;
    }

    @Override
    public String getObjectTypeName() {
        return getSerializedObjectName();
    }

    @Override
    public <T> T getAttribute(String attribute, Class<T> type) {
        // A value of another type throws ClassCastException here, where the host converts it to
        // the asked type.
        return type.cast(attributes.get(attribute));
    }

    /**
     * A null value removes the attribute.
     */
    @Override
    public DatabaseObject setAttribute(String attribute, Object value) {
        if (value == null) {
            attributes.remove(attribute);
        } else {
            attributes.put(attribute, value);
        }
        return this;
    }

    @Override
    public String getSerializedObjectName() {
        return getClass().getSimpleName().substring(0, 1).toLowerCase() + getClass().getSimpleName().substring(1);
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/snapshot";
    }

    @Override
    public Set<String> getSerializableFields() {
        return new TreeSet<>(attributes.keySet());
    }

    @Override
    public Object getSerializableFieldValue(String field) {
        return attributes.get(field);
    }

    @Override
    public String toString() {
        return getName();
    }
}
