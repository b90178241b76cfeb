/*
 * Carries the settings of one aggregation-policy change on a dynamic table from the change object
 * into a statement that later SQL generation can read. The constructor hands the table coordinates
 * and ifExists flag to the parent and copies the four policy values unchanged, and Lombok supplies
 * accessors and a no-argument constructor.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
@Getter
public class AlterSnowflakeDynamicTableAggregationPolicyStatement extends AbstractSnowflakeTableStatement {

    private String newPolicyName;
    private String entityKey;
    private Boolean unsetPolicy;
    private Boolean force;

    /**
     * A null alterAggregationPolicy throws NullPointerException after the parent constructor has
     * run, while null values inside it are simply copied as null.
     */
    public AlterSnowflakeDynamicTableAggregationPolicyStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterAggregationPolicy alterAggregationPolicy) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newPolicyName = alterAggregationPolicy.getNewPolicyName();
        this.entityKey = alterAggregationPolicy.getEntityKey();
        this.unsetPolicy = alterAggregationPolicy.getUnsetPolicy();
        this.force = alterAggregationPolicy.getForce();
    }
}
