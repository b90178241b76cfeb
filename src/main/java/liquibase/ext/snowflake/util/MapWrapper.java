/*
 * Holds an ordered list of Entry objects under an element name chosen per instance, so one class
 * can serialize different maps such as properties or tags; EntryUtils reads the entries for
 * conversion and validation.
 */
package liquibase.ext.snowflake.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
public class MapWrapper extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    private List<Entry> entries;
    /**
     * Stays null with the no-argument constructor, so the caller must set it before serializing.
     */
    private String serializedObjectName;

    public MapWrapper() {
        entries = new ArrayList<>();
    }

    public MapWrapper(String serializedObjectName) {
        this(new ArrayList<>(), serializedObjectName);
    }

    /**
     * Appends instead of replacing, so repeated calls build up the list, and it recreates the list
     * if entries was set to null.
     */
    public void setEntry(Entry entry) {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        entries.add(entry);
    }

    @Override
    public String getSerializedObjectName() {
        return serializedObjectName;
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }

    @Override
    public Set<String> getSerializableFields() {
        Set<String> serializableFields = super.getSerializableFields();
        // Removed so the element name serves only as the tag and is not written out as a field.
        serializableFields.remove("serializedObjectName");
        return serializableFields;
    }
}
