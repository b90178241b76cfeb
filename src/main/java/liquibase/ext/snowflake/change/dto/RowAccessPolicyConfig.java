/*
 * Holds a row access policy and the columns it applies to as one group, read and written as
 * rowAccessPolicy in the pro-snowflake namespace.
 */
package liquibase.ext.snowflake.change.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * WITH ROW ACCESS POLICY <policyName> ON (<on>); on is the column list as written.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class RowAccessPolicyConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    /**
     * The policy name as written, with no separate catalog or schema fields.
     */
    private String policyName;
    /**
     * One string, never split into separate columns here.
     */
    private String on;

    @Override
    public String getSerializedObjectName() {
        return "rowAccessPolicy";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
