/*
 * Holds the projection-policy part of a column alteration as a group serialized as
 * alterProjectionPolicy in the pro-snowflake namespace, passed as one object to the column
 * statement.
 */
package liquibase.ext.snowflake.change.column.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Either a new policy (FORCE replaces a policy already set) or the unset flag, never both.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class AlterProjectionPolicyConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    /**
     * The policy name as written in the changelog, without separate catalog or schema fields.
     */
    private String newPolicyName;
    /**
     * Boxed, so a force left out stays null instead of being read as false.
     */
    private Boolean force;
    private Boolean unsetPolicy;

    @Override
    public String getSerializedObjectName() {
        return "alterProjectionPolicy";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
