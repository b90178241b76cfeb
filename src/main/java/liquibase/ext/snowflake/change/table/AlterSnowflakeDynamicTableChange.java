/*
 * Describes an alteration of a Snowflake dynamic table as a changelog change holding fourteen
 * optional groups. generateStatements walks the groups in a fixed order and calls the base class's
 * addStatementIfNotNull for each one. That method builds one statement for each non-null group by
 * reflection, passing the catalog, schema, table and ifExists held in the base class along with
 * the group. A group's runtime class must match the last parameter of the statement's public
 * constructor exactly, so a subclass of a group fails lookup and surfaces as a RuntimeException.
 */
package liquibase.ext.snowflake.change.table;

import java.util.ArrayList;
import java.util.List;

import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableAggregationPolicyStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableClusteringStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableCollationStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableCommentStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableDataRetentionStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableImmutableWhereStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableLogLevelStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableRowAccessPolicyStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableStateStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableTagsStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableTargetLagStatement;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableWarehouseStatement;
import liquibase.ext.snowflake.statement.table.dynamic.RenameSnowflakeDynamicTableStatement;
import liquibase.ext.snowflake.statement.table.dynamic.SwapSnowflakeDynamicTableStatement;
import liquibase.statement.SqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Registered as "alterDynamicTable", the counterpart of "cloneDynamicTable"; each group present in
 * the changelog becomes one ALTER DYNAMIC TABLE statement.
 */
@DatabaseChange(
        name = "alterDynamicTable",
        description = "Alter a Snowflake dynamic table",
        priority = 5)
@Setter
@Getter
public class AlterSnowflakeDynamicTableChange extends AbstractAlterSnowflakeTableChange {

    /**
     * Dynamic-table variant: it is removed through unsetPolicy, while the standard-table variant
     * of the same name uses dropPolicy.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterAggregationPolicy extends AlterGroup {
        private String newPolicyName;
        private String entityKey;
        private Boolean unsetPolicy;
        /**
         * Boxed like the other flags, so a force left out stays null rather than false.
         */
        private Boolean force;
    }

    /**
     * The predicate is kept as one string, exactly as written.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterImmutableWhere extends AlterGroup {
        private String newImmutableWhere;
        private Boolean unsetImmutableWhere;
    }

    /**
     * The level is a free string; no list of allowed values is checked in this class.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterLogLevel extends AlterGroup {
        private String newLogLevel;
        private Boolean unsetLogLevel;
    }

    /**
     * Four independent boxed flags. Nothing here stops several from being set at once, and all of
     * them reach the one statement built from this group.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterState extends AlterGroup {
        private Boolean suspend;
        private Boolean resume;
        private Boolean refresh;
        private Boolean copySessions;
    }

    /**
     * The lag is kept as a string, as written, with no parsing here.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterTargetLag extends AlterGroup {
        private String newTargetLag;
    }

    /**
     * Only the warehouse name, without catalog or schema.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterWarehouse extends AlterGroup {
        private String newWarehouse;
    }

    /**
     * A new catalog or schema left out keeps the table's own.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class RenameTo extends AlterGroup {
        /**
         * The new table name; the other two fields are optional, as the class comment says.
         */
        private String newName;
        private String newCatalogName;
        private String newSchemaName;
    }

    /**
     * Each group field stays null unless the changelog has its element, and addStatementIfNotNull
     * skips a null group without adding a statement.
     */
    private AlterAggregationPolicy alterAggregationPolicy;

    private AlterClustering alterClustering;

    private AlterCollation alterCollation;

    private AlterComment alterComment;

    private AlterDataRetention alterDataRetention;

    private AlterImmutableWhere alterImmutableWhere;

    private AlterLogLevel alterLogLevel;

    private AlterRowAccessPolicy alterRowAccessPolicy;

    /**
     * The only group placed out of alphabetical order in generateStatements, for the reason noted
     * there.
     */
    private AlterState alterState;

    private AlterTags alterTags;

    private AlterTargetLag alterTargetLag;

    private AlterWarehouse alterWarehouse;

    /**
     * Together with swapWith, the only group whose statement changes which table the name points
     * to.
     */
    private RenameTo renameTo;

    private SwapWith swapWith;

    /**
     * Names only the table, without catalog or schema.
     */
    @Override
    public String getConfirmationMessage() {
        return "Dynamic table '" + getTableName() + "' successfully altered.";
    }

    /**
     * The calls below fix the order in which the statements run; the database argument is unused.
     * For example, a change with alterComment, alterState and renameTo yields three statements:
     * the comment first, then the state change, then the rename.
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        // A list, because the number of statements depends on which groups are present.
        List<SqlStatement> statements = new ArrayList<>();
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableAggregationPolicyStatement.class, alterAggregationPolicy);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableClusteringStatement.class, alterClustering);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableCollationStatement.class, alterCollation);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableCommentStatement.class, alterComment);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableDataRetentionStatement.class, alterDataRetention);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableImmutableWhereStatement.class, alterImmutableWhere);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableLogLevelStatement.class, alterLogLevel);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableRowAccessPolicyStatement.class, alterRowAccessPolicy);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableTagsStatement.class, alterTags);
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableTargetLagStatement.class, alterTargetLag);
        // Each call is independent, so one group's statement is built even when another group is
        // null.
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableWarehouseStatement.class, alterWarehouse);
        // A refresh comes after the settings above, so that it already runs with them.
        addStatementIfNotNull(statements, AlterSnowflakeDynamicTableStateStatement.class, alterState);
        // Rename and swap go last: after either, the old name no longer stands for this table. With
        // both, the swap still names the old table and so finds none, rather than swapping another.
        addStatementIfNotNull(statements, RenameSnowflakeDynamicTableStatement.class, renameTo);
        addStatementIfNotNull(statements, SwapSnowflakeDynamicTableStatement.class, swapWith);
        // With no groups present, the list is empty and an empty array comes back, so the change
        // runs no SQL.
        return statements.toArray(SqlStatement.EMPTY_SQL_STATEMENT);
    }

    /**
     * Changes are created reflectively and need a public no-argument constructor.
     */
    public AlterSnowflakeDynamicTableChange() {}
}
