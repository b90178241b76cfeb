/*
 * Adds a notification integration and a refresh-on-create flag to the inherited directory-table
 * flags, keeping the parent's serialized name and namespace. Its field list is widened so that
 * serialization covers both its own fields and the inherited ones.
 */
package liquibase.ext.snowflake.structure.stage;

import java.util.HashSet;
import java.util.Set;

import liquibase.serializer.ReflectionSerializer;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ExternalDirectoryTableParams extends DirectoryTableParamsChangeDto {
    @Setter
    @Getter
    private String notificationIntegration;
    @Setter
    @Getter
    private Boolean refreshOnCreate;

    /**
     * Hands enable and autoRefresh to the parent's Lombok constructor, whose parameter order
     * follows the parent's field order.
     */
    public ExternalDirectoryTableParams(Boolean enable, Boolean autoRefresh, String notificationIntegration, Boolean refreshOnCreate) {
        super(enable, autoRefresh);
        this.notificationIntegration = notificationIntegration;
        this.refreshOnCreate = refreshOnCreate;
    }

    @Override
    public Set<String> getSerializableFields() {
        // Reflected names are merged with the parent's set. The HashSet keeps a name only once if
        // both sources report it.
        Set<String> fields = new HashSet<>(ReflectionSerializer.getInstance().getFields(this));
        fields.addAll(super.getSerializableFields());
        return fields;
    }

}
