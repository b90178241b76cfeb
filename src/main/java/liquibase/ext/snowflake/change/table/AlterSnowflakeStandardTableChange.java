package liquibase.ext.snowflake.change.table;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.snowflake.change.AbstractSnowflakeChange;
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
import liquibase.ext.snowflake.util.UnsetTagsDto;
import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;
import liquibase.statement.SqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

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
public class AlterSnowflakeStandardTableChange extends AbstractSnowflakeChange {

    /**
     * Each group serializes as the element named after its class ("alterComment", "swapWith", ...)
     * in the pro-snowflake namespace.
     */
    public abstract static class AlterGroup extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        @Override
        public String getSerializedObjectName() {
            return StringUtils.uncapitalize(getClass().getSimpleName());
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterAggregationPolicy extends AlterGroup {
        private String newPolicyName;
        private String entityKey;
        private Boolean dropPolicy;
        private Boolean force;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterChangeTracking extends AlterGroup {
        private Boolean newChangeTracking;
        private Boolean unsetChangeTracking;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterClustering extends AlterGroup {
        private String clusterBy;
        private Boolean suspendRecluster;
        private Boolean resumeRecluster;
        private Boolean dropClusteringKey;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterCollation extends AlterGroup {
        private String newDefaultDdlCollation;
        private Boolean unsetDefaultDdlCollation;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterComment extends AlterGroup {
        private String newComment;
        private Boolean unsetComment;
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

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterDataMetricFunction extends AlterGroup {
        private String metricCatalog;
        private String metricSchema;
        private String metricName;
        private String on;
        private String action;
        private String modifyExpression;
        private String executeAsRole;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterDataMetricSchedule extends AlterGroup {
        private String newSchedule;
        private Boolean unsetSchedule;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterDataRetention extends AlterGroup {
        private Integer newDataRetentionTimeInDays;
        private Boolean unsetDataRetentionTimeInDays;
        private Integer newMaxDataExtensionTimeInDays;
        private Boolean unsetMaxDataExtensionTimeInDays;
    }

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

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterRowAccessPolicy extends AlterGroup {
        private String policyName;
        private String on;
        private Boolean dropPolicy;
        private Boolean dropAllPolicies;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterSchemaEvolution extends AlterGroup {
        private Boolean newEnableSchemaEvolution;
        private Boolean unsetEnableSchemaEvolution;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterSearchOptimization extends AlterGroup {
        private Boolean add;
        private Boolean drop;
        private String on;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SwapWith extends AlterGroup {
        private String targetTable;
    }

    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterTags extends AlterGroup {
        private MapWrapper setTags = new MapWrapper("setTags");
        private UnsetTagsDto unsetTags = new UnsetTagsDto();
    }

    private String catalogName;

    private String schemaName;

    private String tableName;

    /**
     * Null means false; every statement receives a primitive boolean.
     */
    private Boolean ifExists;

    private AlterAggregationPolicy alterAggregationPolicy;

    private AlterChangeTracking alterChangeTracking;

    private AlterClustering alterClustering;

    private AlterCollation alterCollation;

    private AlterComment alterComment;

    private AlterContacts alterContacts;

    private AlterDataMetricFunction alterDataMetricFunction;

    private AlterDataMetricSchedule alterDataMetricSchedule;

    private AlterDataRetention alterDataRetention;

    private AlterJoinPolicy alterJoinPolicy;

    private AlterRowAccessPolicy alterRowAccessPolicy;

    private AlterSchemaEvolution alterSchemaEvolution;

    private AlterSearchOptimization alterSearchOptimization;

    private AlterTags alterTags;

    private SwapWith swapWith;

    @Override
    public String getConfirmationMessage() {
        return "Table '" + tableName + "' successfully altered.";
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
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
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableTagsStatement.class, alterTags);
        // The swap goes last: after it the name stands for the other table's data, so any
        // alteration following it would land on the wrong table.
        addStatementIfNotNull(statements, AlterSnowflakeStandardTableSwapStatement.class, swapWith);
        return statements.toArray(SqlStatement.EMPTY_SQL_STATEMENT);
    }

    // Builds the statement through its (catalog, schema, table, ifExists, group) constructor, the
    // group's exact class being the last parameter type.
    private void addStatementIfNotNull(List<SqlStatement> statements,
                                       Class<? extends SqlStatement> statementClass, AlterGroup group) {
        if (group == null) {
            return;
        }
        try {
            Constructor<? extends SqlStatement> constructor = statementClass.getConstructor(
                    String.class, String.class, String.class, boolean.class, group.getClass());
            statements.add(constructor.newInstance(
                    catalogName, schemaName, tableName, Boolean.TRUE.equals(ifExists), group));
        } catch (Exception e) {
            throw new RuntimeException("Failed to create statement for " + statementClass.getSimpleName(), e);
        }
    }

    /**
     * Changes are created reflectively and need a public no-argument constructor.
     */
    public AlterSnowflakeStandardTableChange() {}
}
