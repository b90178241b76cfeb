/*
 * Holds a table's aggregation policy and its optional entity key as one group, read and written as
 * aggregationPolicy in the pro-snowflake namespace.
 */
package liquibase.ext.snowflake.change.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * WITH AGGREGATION POLICY <policyName> [ENTITY KEY (<entityKey>)]; entityKey is the column list as
 * written.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class AggregationPolicyConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    /**
     * The policy name as written, with no separate catalog or schema fields.
     */
    private String policyName;
    /**
     * One string, never split into separate columns here.
     */
    private String entityKey;

    @Override
    public String getSerializedObjectName() {
        return "aggregationPolicy";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
