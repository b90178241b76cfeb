/*
 * Base for generators that add or drop row access policies on a table. validateClauses lets at
 * most one drop flag be TRUE, needs a policy name unless all policies are dropped, and needs the
 * on column list only when adding. generateClauses checks drop-all first, then a single drop, and
 * otherwise adds, so each call returns exactly one clause.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableRowAccessPolicyStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

/**
 * Without a drop flag the policy is added on the columns of "on".
 */
public abstract class AbstractAlterTableRowAccessPolicyGenerator<T extends AbstractAlterTableRowAccessPolicyStatement>
        extends AbstractAlterTableGenerator<T> {

    protected AbstractAlterTableRowAccessPolicyGenerator(String objectKeyword) {
        super(objectKeyword);
    }

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        atMostOne(validationErrors, "[dropPolicy, dropAllPolicies]",
                isTrue(statement.getDropPolicy()), isTrue(statement.getDropAllPolicies()));
        // Dropping all policies names no policy, so only that case skips the name check.
        if (!isTrue(statement.getDropAllPolicies())) {
            validationErrors.checkRequiredField("policyName", statement.getPolicyName());
        }
        if (!isTrue(statement.getDropPolicy()) && !isTrue(statement.getDropAllPolicies())) {
            validationErrors.checkRequiredField("on", statement.getOn());
        }
    }

    @Override
    protected List<String> generateClauses(T statement, Database database) {
        // Drop-all is tested before the policy name is escaped, because the name may be absent in
        // that case.
        if (isTrue(statement.getDropAllPolicies())) {
            return List.of("DROP ALL ROW ACCESS POLICIES");
        }
        String policy = ProSnowflakeStringUtil.escapeQualifiedObjectName(statement.getPolicyName(), database);
        if (isTrue(statement.getDropPolicy())) {
            return List.of("DROP ROW ACCESS POLICY " + policy);
        }
        // The on value is inserted raw inside the parentheses. With on set to a, b, this gives ADD
        // ROW ACCESS POLICY, the escaped name, and ON (a, b).
        return List.of("ADD ROW ACCESS POLICY " + policy + " ON (" + statement.getOn() + ")");
    }
}
