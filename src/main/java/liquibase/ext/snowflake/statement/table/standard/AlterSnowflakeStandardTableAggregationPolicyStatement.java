/*
 * Holds the values for altering a table's aggregation policy. They are copied once from the
 * change's nested AlterAggregationPolicy object, and the base class keeps the catalog, schema and
 * table names and the if-exists flag. Lombok adds getters, setters and a no-argument constructor,
 * so the fields can also be filled one by one.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class AlterSnowflakeStandardTableAggregationPolicyStatement extends AbstractSnowflakeTableStatement {

    private String newPolicyName;
    private String entityKey;
    private boolean dropPolicy;
    private boolean force;

    public AlterSnowflakeStandardTableAggregationPolicyStatement(String catalogName, String schemaName, String tableName,
                                               boolean ifExists, AlterSnowflakeStandardTableChange.AlterAggregationPolicy alterAggregationPolicy) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newPolicyName = alterAggregationPolicy.getNewPolicyName();
        this.entityKey = alterAggregationPolicy.getEntityKey();
        // Boolean.TRUE.equals maps a null flag to false, so an unset dropPolicy or force reads as
        // false instead of failing on unboxing.
        this.dropPolicy = Boolean.TRUE.equals(alterAggregationPolicy.getDropPolicy());
        this.force = Boolean.TRUE.equals(alterAggregationPolicy.getForce());
    }
}
