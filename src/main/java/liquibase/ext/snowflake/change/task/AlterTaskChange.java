/*
 * Defines the Liquibase "alterTask" change for Snowflake tasks. The changelog fills in the task's
 * identity and a set of optional nested groups, one group per kind of alteration.
 * generateStatements turns each group that is present into one SQL statement, in a fixed order.
 * Every statement gets the same catalog, schema, task name and if-exists flag. The error and
 * success integrations are plain fields and build their statement directly. Every other group goes
 * through a reflective helper that finds the matching statement constructor by the group's runtime
 * class.
 */
package liquibase.ext.snowflake.change.task;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.snowflake.change.AbstractSnowflakeChange;
import liquibase.ext.snowflake.statement.task.AlterTaskAllowOverlappingExecutionStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskAsClauseStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskCommentStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskConfigStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskContactsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskExecuteAsUserStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskFinalizeStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskIntegrationsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskOrderStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskScheduleStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskSessionParamsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskStateStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskTagsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskTargetCompletionIntervalStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskWarehouseStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskWhenClauseStatement;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.NewAfterDto;
import liquibase.ext.snowflake.util.RemoveAfterDto;
import liquibase.ext.snowflake.util.UnsetContactsDto;
import liquibase.ext.snowflake.util.UnsetSessionParamsDto;
import liquibase.ext.snowflake.util.UnsetTagsDto;
import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;
import liquibase.statement.SqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Registers the change under the name "alterTask" with priority 5. The class-level Lombok getters
 * and setters give Liquibase the property accessors it uses to fill these fields from a changelog.
 */
@DatabaseChange(
        name = "alterTask",
        description = "Alter Task",
        priority = 5)
@Setter
@Getter
public class AlterTaskChange extends AbstractSnowflakeChange {

    /**
     * Groups setting and unsetting contacts so one statement receives both. The field initializers
     * give a no-arg instance non-null empty parts, but the all-args constructor can still store
     * nulls.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterContacts extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private MapWrapper setContacts = new MapWrapper("setContacts");

        private UnsetContactsDto unsetContacts = new UnsetContactsDto();

        /**
         * As an UnwrappedLiquibaseSerializable, this group's fields are written inline in the
         * parent change. This name and the namespace below identify it to the serializer; each
         * nested group follows the same pattern with its own name.
         */
        @Override
        public String getSerializedObjectName() {
            return "alterContacts";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Same shape as AlterContacts, carrying a map of session parameters to set and a DTO of ones
     * to unset.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterSessionParams extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private MapWrapper setSessionParams = new MapWrapper("setSessionParams");

        private UnsetSessionParamsDto unsetSessionParams = new UnsetSessionParamsDto();

        @Override
        public String getSerializedObjectName() {
            return "alterSessionParams";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Same shape for tags: a map to set and a DTO of tags to unset.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterTags extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        private MapWrapper setTags = new MapWrapper("setTags");

        private UnsetTagsDto unsetTags = new UnsetTagsDto();

        @Override
        public String getSerializedObjectName() {
            return "alterTags";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Holds predecessor changes for the task: a DTO of tasks to add after and one to remove. Both
     * default to empty instances.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterOrder extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        private NewAfterDto newAfter = new NewAfterDto();

        private RemoveAfterDto removeAfter = new RemoveAfterDto();

        @Override
        public String getSerializedObjectName() {
            return "alterOrder";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Carries both flags as nullable Booleans and passes them on unchanged. Null means the
     * changelog did not specify that flag, and this class never checks whether both are set.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterState extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        private Boolean suspend;

        private Boolean resume;

        @Override
        public String getSerializedObjectName() {
            return "alterState";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Pairs a new finalize value with an unset flag. The same new/unset pairing repeats in most
     * groups below.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterFinalize extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private String newFinalize;

        private Boolean unsetFinalize;

        @Override
        public String getSerializedObjectName() {
            return "alterFinalize";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Offers three warehouse options in one group: a named warehouse, a user-task-managed initial
     * size, or unsetting. They all end up in a single warehouse statement.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterWarehouse extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private String newWarehouseName;

        private String newUserTaskManagedInitialWarehouseSize;

        private Boolean unsetWarehouse;

        @Override
        public String getSerializedObjectName() {
            return "alterWarehouse";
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
    public static class AlterSchedule extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        private String newSchedule;

        private Boolean unsetSchedule;

        @Override
        public String getSerializedObjectName() {
            return "alterSchedule";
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
    public static class AlterConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        private String newConfig;

        private Boolean unsetConfig;

        @Override
        public String getSerializedObjectName() {
            return "alterConfig";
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
    public static class AlterWhenClause extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private String newWhenClause;

        private Boolean unsetWhenClause;

        @Override
        public String getSerializedObjectName() {
            return "alterWhenClause";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Unlike its siblings, this group has only a new value and no unset flag.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterAsClause extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private String newAsClause;

        @Override
        public String getSerializedObjectName() {
            return "alterAsClause";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Uses a Boolean for the new value, so null, true and false stay distinct when passed to the
     * statement.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterAllowOverlappingExecution extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private Boolean newAllowOverlappingExecution;

        private Boolean unsetAllowOverlappingExecution;

        @Override
        public String getSerializedObjectName() {
            return "alterAllowOverlappingExecution";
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
    public static class AlterComment extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private String newComment;

        private Boolean unsetComment;

        @Override
        public String getSerializedObjectName() {
            return "alterComment";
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
    public static class AlterTargetCompletionInterval extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private String newTargetCompletionInterval;

        private Boolean unsetTargetCompletionInterval;

        @Override
        public String getSerializedObjectName() {
            return "alterTargetCompletionInterval";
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
    public static class AlterExecuteAsUser extends AbstractLiquibaseSerializable
            implements UnwrappedLiquibaseSerializable {

        private String newExecuteAsUser;

        private Boolean unsetExecuteAsUser;

        @Override
        public String getSerializedObjectName() {
            return "alterExecuteAsUser";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * The catalog, schema, task name and ifExists are copied into every statement that
     * generateStatements produces.
     */
    private String catalogName;

    private String schemaName;

    private String taskName;

    /**
     * A null here is treated the same as false, because every use goes through
     * Boolean.TRUE.equals.
     */
    private Boolean ifExists;

    /**
     * Unlike the grouped options, the two integration fields sit directly on the change. If at
     * least one is set, they share a single statement.
     */
    private String newErrorIntegration;

    private String newSuccessIntegration;

    /**
     * Each group field below stays null unless the changelog supplies it. A null group yields no
     * statement.
     */
    private AlterContacts alterContacts;

    private AlterSessionParams alterSessionParams;

    private AlterTags alterTags;

    private AlterOrder alterOrder;

    private AlterState alterState;

    private AlterFinalize alterFinalize;

    private AlterWarehouse alterWarehouse;

    private AlterSchedule alterSchedule;

    private AlterConfig alterConfig;

    private AlterWhenClause alterWhenClause;

    private AlterAsClause alterAsClause;

    private AlterAllowOverlappingExecution alterAllowOverlappingExecution;

    private AlterComment alterComment;

    private AlterTargetCompletionInterval alterTargetCompletionInterval;

    private AlterExecuteAsUser alterExecuteAsUser;

    /**
     * String concatenation renders a null taskName as the text null in this message.
     */
    @Override
    public String getConfirmationMessage() {
        return "Task '" + taskName + "' successfully altered.";
    }

    /**
     * Builds statements in the order written below, and that order is the order they are returned.
     * Example: with only newSuccessIntegration and alterComment set, the result is two statements,
     * the integrations one first and then the comment one. With nothing set, the result is an
     * empty array.
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        List<SqlStatement> statements = new ArrayList<>();

        // anyNotNull is true when at least one integration is non-null. The other one is passed
        // through as null, so the statement receives both values as they are.
        if (ObjectUtils.anyNotNull(newErrorIntegration, newSuccessIntegration)) {
            // Built with a direct constructor call, because the two integration values are not
            // wrapped in a group object that the reflective helper could match on.
            statements.add(new AlterTaskIntegrationsStatement(
                    catalogName,
                    schemaName,
                    taskName,
                    Boolean.TRUE.equals(ifExists),
                    newErrorIntegration,
                    newSuccessIntegration));
        }

        // Each call adds at most one statement, and only when its group is non-null. Reordering
        // these lines changes the order of the generated statements.
        addStatementIfNotNull(statements, AlterTaskContactsStatement.class, alterContacts);
        addStatementIfNotNull(statements, AlterTaskSessionParamsStatement.class, alterSessionParams);
        addStatementIfNotNull(statements, AlterTaskTagsStatement.class, alterTags);
        addStatementIfNotNull(statements, AlterTaskOrderStatement.class, alterOrder);
        addStatementIfNotNull(statements, AlterTaskStateStatement.class, alterState);
        addStatementIfNotNull(statements, AlterTaskFinalizeStatement.class, alterFinalize);
        addStatementIfNotNull(statements, AlterTaskWarehouseStatement.class, alterWarehouse);
        addStatementIfNotNull(statements, AlterTaskScheduleStatement.class, alterSchedule);
        addStatementIfNotNull(statements, AlterTaskConfigStatement.class, alterConfig);
        addStatementIfNotNull(statements, AlterTaskWhenClauseStatement.class, alterWhenClause);
        addStatementIfNotNull(statements, AlterTaskAsClauseStatement.class, alterAsClause);
        addStatementIfNotNull(statements, AlterTaskAllowOverlappingExecutionStatement.class, alterAllowOverlappingExecution);
        addStatementIfNotNull(statements, AlterTaskCommentStatement.class, alterComment);
        addStatementIfNotNull(statements, AlterTaskTargetCompletionIntervalStatement.class, alterTargetCompletionInterval);
        addStatementIfNotNull(statements, AlterTaskExecuteAsUserStatement.class, alterExecuteAsUser);

        // Passing a typed array lets toArray return a SqlStatement array sized to the list,
        // including an empty one when no statement was added.
        return statements.toArray(SqlStatement.EMPTY_SQL_STATEMENT);
    }

    // Builds the statement reflectively through its (catalog, schema, task, ifExists, parameter) constructor.
    private <T> void addStatementIfNotNull(
            List<SqlStatement> statements,
            Class<? extends SqlStatement> statementClass,
            T group) {
        // An absent group contributes nothing, so callers need no null check of their own.
        if (group == null) {
            return;
        }

        try {
            // getConstructor matches only a public constructor whose parameter types are exactly
            // these. The fourth must be primitive boolean, not Boolean. The last must be the
            // group's exact runtime class, so a statement declaring a supertype or a subclass
            // instance would not match.
            Constructor<? extends SqlStatement> constructor =
                    statementClass.getConstructor(String.class, String.class, String.class, boolean.class, group.getClass());
            // The boolean argument is passed boxed, and reflection unboxes it for the primitive
            // parameter. The group object itself is handed to the statement as-is.
            SqlStatement statement = constructor.newInstance(
                    catalogName,
                    schemaName,
                    taskName,
                    Boolean.TRUE.equals(ifExists),
                    group);
            statements.add(statement);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create statement for " + statementClass.getSimpleName(), e);
        }
    }

    /**
     * Liquibase creates changes through the no-argument constructor. Every field then starts null,
     * so a fresh instance generates no statements until its properties are set.
     */
    public AlterTaskChange() {}
}
