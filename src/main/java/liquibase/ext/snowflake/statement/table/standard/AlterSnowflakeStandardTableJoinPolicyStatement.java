/*
 * Holds a table's join policy alteration, copied from the change's AlterJoinPolicy object. It
 * carries a policy name, the allowed join keys, and drop and force flags, while the base class
 * keeps the table identity and if-exists flag.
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
public class AlterSnowflakeStandardTableJoinPolicyStatement extends AbstractSnowflakeTableStatement {

    private String newPolicyName;
    /**
     * A single string copied as is; the constructor does not split or check the key list.
     */
    private String allowedJoinKeys;
    private boolean dropPolicy;
    private boolean force;

    public AlterSnowflakeStandardTableJoinPolicyStatement(String catalogName, String schemaName, String tableName,
                                            boolean ifExists,
                                            AlterSnowflakeStandardTableChange.AlterJoinPolicy alterJoinPolicy) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newPolicyName = alterJoinPolicy.getNewPolicyName();
        this.allowedJoinKeys = alterJoinPolicy.getAllowedJoinKeys();
        // Null drop or force flags become false, so only an explicit true turns either one on.
        this.dropPolicy = Boolean.TRUE.equals(alterJoinPolicy.getDropPolicy());
        this.force = Boolean.TRUE.equals(alterJoinPolicy.getForce());
    }
}
