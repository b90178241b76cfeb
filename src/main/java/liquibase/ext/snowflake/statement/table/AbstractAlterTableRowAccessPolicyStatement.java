package liquibase.ext.snowflake.statement.table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Adds the policy on the given columns, or drops it, or drops every row access policy.
 */
@Getter
@Setter
@NoArgsConstructor
public abstract class AbstractAlterTableRowAccessPolicyStatement extends AbstractSnowflakeTableStatement {

    private String policyName;

    private String on;

    /**
     * Boxed: the subclasses hand the flags on as the changelog gave them, null included.
     */
    private Boolean dropPolicy;

    private Boolean dropAllPolicies;

    protected AbstractAlterTableRowAccessPolicyStatement(String catalogName, String schemaName, String tableName,
                                                         boolean ifExists, String policyName, String on,
                                                         Boolean dropPolicy, Boolean dropAllPolicies) {
        super(catalogName, schemaName, tableName, ifExists);
        this.policyName = policyName;
        this.on = on;
        this.dropPolicy = dropPolicy;
        this.dropAllPolicies = dropAllPolicies;
    }
}
