package liquibase.ext.snowflake.util;

import java.util.ArrayList;
import java.util.List;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Internal DTO for serialization of multiple unset session parameters within an ALTER SESSION 
 * UNSET operation.
 * 
 * This class is NOT meant for direct usage and would most likely be used internally by the
 * serialization framework, if not for the constructors or getters/setters, in particular.
 * 
 * The DTO implements UnwrappedLiquibaseSerializable to ensure that the individual UnsetSessionParam
 * objects are serialized directly in the parent's context.
 * 
 * This class serves as a data carrier during the serialization/deserialization process
 * for session parameter unset operations.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UnsetSessionParamsDto extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    
    /**
     * List of individual session parameters to unset.
     *
     * The list starts empty, so a freshly built DTO yields no entries rather than null. The
     * all-args constructor and the setter replace the list itself and may pass null.
     */
    private List<UnsetSessionParam> unsetSessionParam = new ArrayList<>();
    
    @Override
    public String getSerializedObjectName() {
        // With the namespace below, this identifies the wrapping element when Liquibase reads or
        // writes a changelog; changing it alters what changelogs must contain.
        return "unsetSessionParams";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
