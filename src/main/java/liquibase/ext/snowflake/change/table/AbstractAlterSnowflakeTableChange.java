package liquibase.ext.snowflake.change.table;

import java.lang.reflect.Constructor;
import java.util.List;

import liquibase.ext.snowflake.change.AbstractSnowflakeChange;
import liquibase.ext.snowflake.util.MapWrapper;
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
 * The table that the standard and the dynamic table alterations work on, and the groups whose
 * statements share a statement base in both, so "AlterSnowflakeStandardTableChange.AlterComment" and
 * "AlterSnowflakeDynamicTableChange.AlterComment" are one class.
 */
@Setter
@Getter
public abstract class AbstractAlterSnowflakeTableChange extends AbstractSnowflakeChange {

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
    public static class SwapWith extends AlterGroup {
        private String targetTable;
    }

    /**
     * As in alterTask, both halves start non-null, so the statement gets a set wrapper and an unset
     * list even when the changelog fills only one.
     */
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

    // Builds the statement through its (catalog, schema, table, ifExists, group) constructor, the
    // group's exact class being the last parameter type.
    protected void addStatementIfNotNull(List<SqlStatement> statements,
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
}
