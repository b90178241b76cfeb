package liquibase.ext.snowflake.util;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Represents an unset contact for a specific purpose within an UNSET CONTACT operation.
 * 
 * This class CAN be used independently to encapsulate individual unset contact 
 * information in reusable utility scenarios.
 * 
 * An UnsetContact represents a single contact purpose to be dissociated from a Snowflake object.
 * The UnwrappedLiquibaseSerializable interface ensures this is serialized directly
 * to the parent's wrapped list.
 * 
 * Example usage:
 * - Unset contacts associated with specific purposes (STEWARD, SUPPORT)
 * - Remove contact associations based on organizational role changes
 * - Cleanup contact associations for objects being transferred or archived
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class UnsetContact extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    
    /**
     * The purpose name to unset (e.g., "Steward", "Support").
     *
     * Lombok's no-argument constructor leaves purpose null, and the setter accepts any value;
     * nothing in this class checks it.
     */
    private String purpose;

    
    @Override
    public String getSerializedObjectName() {
        // Together with the namespace below, this name identifies the element when Liquibase reads
        // or writes a changelog. Renaming it changes the element that existing changelogs must
        // use.
        return "unsetContact";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
