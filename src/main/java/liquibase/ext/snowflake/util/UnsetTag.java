package liquibase.ext.snowflake.util;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents an unset tag within an UNSET TAG operation.
 * 
 * This class CAN be used independently to encapsulate individual unset tag information
 * in reusable utility scenarios where only the tag name is needed (without values).
 * 
 * An UnsetTag represents a single tag name to be dissociated from a Snowflake object.
 * The UnwrappedLiquibaseSerializable interface ensures this is serialized directly
 * to the parent's wrapped list.
 * 
 * Example usage:
 * - Unset tags by name only
 * - Cleanup tag associations for objects being transferred or archived
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UnsetTag extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    
    /**
     * The tag name to unset (e.g., "COST_CENTER", "ENVIRONMENT").
     *
     * Lombok's no-argument constructor leaves tagName null, and the setter accepts any value;
     * nothing in this class checks it.
     */
    private String tagName;

    
    @Override
    public String getSerializedObjectName() {
        // Together with the namespace below, this name identifies the element when Liquibase reads
        // or writes a changelog. Renaming it changes the element that existing changelogs must
        // use.
        return "unsetTag";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
