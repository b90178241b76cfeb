/*
 * Describes an alteration of a Snowflake standard table as a changelog change holding fifteen
 * optional groups, seven of them shared with the dynamic-table change through the base class.
 * generateStatements turns each non-null group into one statement through the base class's
 * reflective addStatementIfNotNull. The table coordinates and the folded ifExists flag come from
 * the base class, and the group is passed whole. A statement class must declare a public
 * constructor whose last parameter type is exactly the group's class, or building the statement
 * throws a RuntimeException naming that statement class.
 */
package liquibase.ext.snowflake.change.table;

import java.util.ArrayList;
import java.util.List;

import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableAggregationPolicyStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableChangeTrackingStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableClusteringStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableCollationStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableCommentStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableContactsStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableDataMetricFunctionStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableDataMetricScheduleStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableDataRetentionStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableJoinPolicyStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableRowAccessPolicyStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableSchemaEvolutionStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableSearchOptimizationStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableSwapStatement;
import liquibase.ext.snowflake.statement.table.standard.AlterSnowflakeStandardTableTagsStatement;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetContactsDto;
import liquibase.statement.SqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Registered as "alterTable", the standard-table counterpart of "cloneTable"; each group present in
 * the changelog becomes one ALTER TABLE statement.
 */
@DatabaseChange(
        name = "alterTable",
        description = "Alter a Snowflake table",
        priority = 5)
@Setter
@Getter
public class AlterSnowflakeStandardTableChange extends AbstractAlterSnowflakeTableChange {

    /**
     * Standard-table variant: it is removed through dropPolicy, while the dynamic table's variant
     * of the same name uses unsetPolicy. It is a separate class from that variant, so it pairs
     * with its own statement constructor.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterAggregationPolicy extends AlterGroup {
        /**
         * The policy name as written; entityKey is one string holding the column list.
         */
        private String newPolicyName;
        private String entityKey;
        private Boolean dropPolicy;
        private Boolean force;
    }

    /**
     * Boxed, so an explicit false, which turns tracking off, stays distinct from an absent value,
     * which is null.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterChangeTracking extends AlterGroup {
        /**
         * The new setting when present; unsetChangeTracking is the other way out of the same
         * group.
         */
        private Boolean newChangeTracking;
        private Boolean unsetChangeTracking;
    }

    /**
     * As in alterTask, both halves start non-null, so the statement gets a set wrapper and an unset
     * list even when the changelog fills only one.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterContacts extends AlterGroup {
        private MapWrapper setContacts = new MapWrapper("setContacts");
        private UnsetContactsDto unsetContacts = new UnsetContactsDto();
    }

    /**
     * The metric function's catalog and schema are separate from the table's own, since the
     * function may live elsewhere.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterDataMetricFunction extends AlterGroup {
        private String metricCatalog;
        private String metricSchema;
        private String metricName;
        /**
         * The column list is one string, as written.
         */
        private String on;
        /**
         * A free string; no fixed set of actions is checked in this class.
         */
        private String action;
        private String modifyExpression;
        private String executeAsRole;
    }

    /**
     * Either a new schedule string or the unset flag; both are boxed and stay null when left out.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterDataMetricSchedule extends AlterGroup {
        private String newSchedule;
        private Boolean unsetSchedule;
    }

    /**
     * Same shape as the aggregation policy group, with allowedJoinKeys held as one string in place
     * of an entity key.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterJoinPolicy extends AlterGroup {
        private String newPolicyName;
        private String allowedJoinKeys;
        private Boolean dropPolicy;
        private Boolean force;
    }

    /**
     * Boxed, so enabling, disabling and leaving the setting alone are three distinct states: true,
     * false and null.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterSchemaEvolution extends AlterGroup {
        private Boolean newEnableSchemaEvolution;
        private Boolean unsetEnableSchemaEvolution;
    }

    /**
     * add and drop are independent boxed flags, and nothing here stops both from being set at
     * once. on holds its target as a single string.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterSearchOptimization extends AlterGroup {
        private Boolean add;
        private Boolean drop;
        private String on;
    }

    /**
     * Each group field stays null unless the changelog has its element, and addStatementIfNotNull
     * skips a null group without adding a statement.
     */
    private AlterAggregationPolicy alterAggregationPolicy;

    private AlterChangeTracking alterChangeTracking;

    private AlterClustering alterClustering;

    private AlterCollation alterCollation;

    private AlterComment alterComment;

    /**
     * The only group here declared in this class that starts with non-null halves.
     */
    private AlterContacts alterContacts;

    private AlterDataMetricFunction alterDataMetricFunction;

    private AlterDataMetricSchedule alterDataMetricSchedule;

    private AlterDataRetention alterDataRetention;

    private AlterJoinPolicy alterJoinPolicy;

    private AlterRowAccessPolicy alterRowAccessPolicy;

    private AlterSchemaEvolution alterSchemaEvolution;

    private AlterSearchOptimization alterSearchOptimization;

    private AlterTags alterTags;

    /**
     * Shared with the dynamic-table change through the base class; here there is no rename group
     * to order it against.
     */
    private SwapWith swapWith;

    /**
     * Names only the table, without catalog or schema.
     */
    @Override
    public String getConfirmationMessage() {
        return "Table '" + getTableName() + "' successfully altered.";
    }

    /**
     * The calls below, in alphabetical order of group, fix the order in which the statements run;
     * the database argument is unused. For example, a change with alterComment, alterTags and
     * swapWith yields three statements in that order, comment first and swap last.
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        // A list, because the number of statements depends on which groups are present.
        List<SqlStatement> statements = new ArrayList<>();
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableAggregationPolicyStatement.class, alterAggregationPolicy);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableChangeTrackingStatement.class, alterChangeTracking);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableClusteringStatement.class, alterClustering);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableCollationStatement.class, alterCollation);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableCommentStatement.class, alterComment);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableContactsStatement.class, alterContacts);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableDataMetricFunctionStatement.class, alterDataMetricFunction);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableDataMetricScheduleStatement.class, alterDataMetricSchedule);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableDataRetentionStatement.class, alterDataRetention);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableJoinPolicyStatement.class, alterJoinPolicy);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableRowAccessPolicyStatement.class, alterRowAccessPolicy);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableSchemaEvolutionStatement.class, alterSchemaEvolution);
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableSearchOptimizationStatement.class, alterSearchOptimization);
        // Tags come after every other setting, but each of these statements stands alone, so only
        // the swap's position matters.
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableTagsStatement.class, alterTags);
        // The swap goes last: after it the name stands for the other table's data, so any
        // alteration following it would land on the wrong table.
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableSwapStatement.class, swapWith);
        // With no groups present, the list is empty and an empty array comes back, so the change
        // runs no SQL.
        return statements.toArray(SqlStatement.EMPTY_SQL_STATEMENT);
    }

    /**
     * Changes are created reflectively and need a public no-argument constructor.
     */
    public AlterSnowflakeStandardTableChange() {}
}
