package liquibase.ext.snowflake.util;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents an unset session parameter within an ALTER SESSION UNSET operation.
 * 
 * This class CAN be used independently to encapsulate individual unset session parameter 
 * information in reusable utility scenarios.
 * 
 * An UnsetSessionParam represents a single session parameter to be reset to its default value.
 * The UnwrappedLiquibaseSerializable interface ensures this is serialized directly
 * to the parent's wrapped list.
 * 
 * Example usage:
 * - Reset individual session parameters to defaults
 * - Clean up session-specific overrides
 * - Restore session behavior to system defaults
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UnsetSessionParam extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    
    /**
     * The session parameter name to unset (e.g., "STATEMENT_TIMEOUT_IN_SECONDS", 
     * "QUERY_TAG", "TIMEZONE").
     *
     * Lombok's no-argument constructor leaves paramName null, and the setter accepts any value;
     * nothing in this class checks it.
     */
    private String paramName;

    
    @Override
    public String getSerializedObjectName() {
        // Together with the namespace below, this name identifies the element when Liquibase reads
        // or writes a changelog. Renaming it changes the element that existing changelogs must
        // use.
        return "unsetSessionParam";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
