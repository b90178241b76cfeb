/*
 * Checks a task-creation statement for conflicting or out-of-range settings and renders it as one
 * CREATE TASK SQL string for Snowflake. validate gathers every violation into a single
 * ValidationErrors instead of stopping at the first one. generateSql relies on those checks having
 * passed and does not repeat them. It appends clauses in a fixed order, each only when its value
 * is set. The protected handle* helpers build the multi-entry clauses (tags, contacts, session
 * parameters, predecessors) as fragments that generateSql appends directly, and the AS body always
 * comes last.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.Set;
import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.statement.task.CreateSnowflakeTaskStatement;
import liquibase.ext.snowflake.util.ContactPurposeUtils;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * SQL generator for creating Snowflake Tasks.
 * <p>
 * This class implements the SQL generation logic for creating
 * Snowflake Tasks, handling all the various options and parameters.
 */
public class CreateSnowflakeTaskGenerator extends AbstractSnowflakeSqlGenerator<CreateSnowflakeTaskStatement> {
    /**
     * Accepted spellings for the initial warehouse size. validate upper-cases the input before the
     * lookup, so "medium" or "x-small" pass, but generateSql writes the value exactly as the user
     * gave it.
     */
    private static final Set<String> VALID_WAREHOUSE_SIZES = Set.of(
        "XSMALL", "X-SMALL", "SMALL", "MEDIUM", "LARGE", "XLARGE", "X-LARGE",
        "XXLARGE", "2X-LARGE", "XXXLARGE", "3X-LARGE", "X4LARGE", "4X-LARGE",
        "X5LARGE", "5X-LARGE", "X6LARGE", "6X-LARGE"
    );

    @Override
    public ValidationErrors validate(CreateSnowflakeTaskStatement statement, Database database,
                                     SqlGeneratorChain<CreateSnowflakeTaskStatement> sqlGeneratorChain) {
        final ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("taskName", statement.getTaskName());
        validationErrors.checkRequiredField("asClause", statement.getAsClause());
        // Counts how many of the three creation modes are true. For example, replaceIfExists and
        // ifNotExists together give 2, which is an error, while zero or one passes. generateSql
        // has no such guard and would emit both OR REPLACE and IF NOT EXISTS if validation were
        // skipped.
        final int mutuallyExclusivePropertiesCount = (statement.isReplaceIfExists() ? 1 : 0) +
            (statement.isAlterIfExists() ? 1 : 0) +
            (statement.isIfNotExists() ? 1 : 0);
        if (mutuallyExclusivePropertiesCount > 1) {
            validationErrors.addError("Only one of [replaceIfExists, alterIfExists, ifNotExists] properties can be set to 'true'");
        }

        // isNotEmpty treats null and "" alike, here and in generateSql, so an empty string for
        // either field counts as unset and causes no conflict.
        if (StringUtils.isNotEmpty(statement.getWarehouse()) && StringUtils.isNotEmpty(statement.getUserTaskManagedInitialWarehouseSize())) {
            validationErrors.addError("either warehouse or userTaskManagedInitialWarehouseSize fields should be set for createTask on snowflake");
        }

        if (StringUtils.isNotEmpty(statement.getFinalize()) && StringUtils.isNotEmpty(statement.getSchedule())) {
            validationErrors.addError("either finalizer or SCHEDULE fields should be set for createTask on snowflake");
        }

        // An empty AFTER list is handled like null: it neither conflicts with SCHEDULE nor
        // produces an AFTER clause.
        if (statement.getAfter() != null && !statement.getAfter().isEmpty() && StringUtils.isNotEmpty(statement.getSchedule())) {
            validationErrors.addError("child tasks (tasks with AFTER clause) cannot have a SCHEDULE");
        }

        // The limit applies to the raw list size, duplicates included; 101 entries fails with
        // "Found: 101", while exactly 100 passes.
        if (statement.getAfter() != null && statement.getAfter().size() > 100) {
            validationErrors.addError("Maximum of 100 predecessor tasks allowed in AFTER clause. Found: " + statement.getAfter().size());
        }

        if (StringUtils.isNotEmpty(statement.getUserTaskManagedInitialWarehouseSize()) &&
            !VALID_WAREHOUSE_SIZES.contains(statement.getUserTaskManagedInitialWarehouseSize().toUpperCase())) {
            validationErrors.addError("Invalid userTaskManagedInitialWarehouseSize: " + statement.getUserTaskManagedInitialWarehouseSize() + ". Valid values are: " + VALID_WAREHOUSE_SIZES);
        }

        // Contact checks are delegated to a shared utility that adds its errors to this same
        // collection.
        ContactPurposeUtils.validateContactPurposes(validationErrors, statement.getContacts());

        return validationErrors;
    }

    @Override
    public Sql[] generateSql(CreateSnowflakeTaskStatement statement, Database database,
                             SqlGeneratorChain<CreateSnowflakeTaskStatement> sqlGeneratorChain) {
        // Clause order is fixed: creation mode, name, WITH TAG, WITH CONTACT, the properties,
        // AFTER, EXECUTE AS USER, WHEN, then AS. Each optional part starts with "\n" plus
        // indentation, so the output has one clause per line.
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE ");
        if (statement.isReplaceIfExists()) {
            builder.append("OR REPLACE ");
        }
        if (statement.isAlterIfExists()) {
            builder.append("OR ALTER ");
        }
        builder.append("TASK ");
        if (statement.isIfNotExists()) {
            builder.append("IF NOT EXISTS ");
        }
        // The task name is qualified with catalog and schema and quoted according to the
        // database's object-name rules.
        builder.append(database.escapeObjectName(
            statement.getCatalogName(),
            statement.getSchemaName(),
            statement.getTaskName(),
            DatabaseObject.class
        ));

        if (EntryUtils.hasEntries(statement.getTags())) {
            builder.append(handleTags(statement, database));
        }

        if (EntryUtils.hasEntries(statement.getContacts())) {
            builder.append(handleContacts(statement, database));
        }

        if (StringUtils.isNotEmpty(statement.getWarehouse())) {
            // The warehouse and integration names are identifiers, so they are escaped as object
            // names and inserted raw. Size, schedule and config instead go through
            // formatKey_QuotedValue as literals.
            builder.append(ProSnowflakeStringUtil.formatKey_RawValue("\n    WAREHOUSE", database.escapeObjectName(statement.getWarehouse(), DatabaseObject.class)));
        }

        if (StringUtils.isNotEmpty(statement.getUserTaskManagedInitialWarehouseSize())) {
            builder.append(ProSnowflakeStringUtil.formatKey_QuotedValue("\n    USER_TASK_MANAGED_INITIAL_WAREHOUSE_SIZE", statement.getUserTaskManagedInitialWarehouseSize()));
        }

        if (StringUtils.isNotEmpty(statement.getSchedule())) {
            builder.append(ProSnowflakeStringUtil.formatKey_QuotedValue("\n    SCHEDULE", statement.getSchedule()));
        }

        if (StringUtils.isNotEmpty(statement.getConfig())) {
            builder.append(ProSnowflakeStringUtil.formatKey_QuotedValue("\n    CONFIG", statement.getConfig()));
        }

        // Only true is written; false leaves the clause out entirely.
        if (statement.isAllowOverlappingExecution()) {
            builder.append("\n    ALLOW_OVERLAPPING_EXECUTION = TRUE");
        }

        if (statement.getSessionParameters() != null && !statement.getSessionParameters().getEntries().isEmpty()) {
            builder.append(handleSessionParams(statement, database));
        }

        if (StringUtils.isNotEmpty(statement.getErrorIntegration())) {
            builder.append(ProSnowflakeStringUtil.formatKey_RawValue("\n    ERROR_INTEGRATION", database.escapeObjectName(statement.getErrorIntegration(), DatabaseObject.class)));
        }

        if (StringUtils.isNotEmpty(statement.getSuccessIntegration())) {
            builder.append(ProSnowflakeStringUtil.formatKey_RawValue("\n    SUCCESS_INTEGRATION", database.escapeObjectName(statement.getSuccessIntegration(), DatabaseObject.class)));
        }

        if (StringUtils.isNotEmpty(statement.getComment())) {
            // The comment is escaped with escapeStringForDatabase before quoting, so an embedded
            // quote does not end the literal early.
            builder.append(ProSnowflakeStringUtil.formatKey_QuotedValue("\n    COMMENT", database.escapeStringForDatabase(statement.getComment())));
        }

        if (StringUtils.isNotEmpty(statement.getFinalize())) {
            builder.append(ProSnowflakeStringUtil.formatKey_EscapedObjectValue("\n    FINALIZE", statement.getFinalize(), database));
        }

        if (statement.getAfter() != null && !statement.getAfter().isEmpty()) {
            builder.append(handleAfter(statement, database));
        }

        if (StringUtils.isNotEmpty(statement.getExecuteAsUser())) {
            builder.append("\n    EXECUTE AS USER ").append(database.escapeObjectName(statement.getExecuteAsUser(), DatabaseObject.class));
        }

        if (StringUtils.isNotEmpty(statement.getWhenClause())) {
            // The WHEN and AS texts are appended verbatim with no escaping, so they must already
            // be valid SQL.
            builder.append("\n    WHEN ").append(statement.getWhenClause());
        }

        builder.append("\nAS\n").append(statement.getAsClause());
        return new Sql[]{new UnparsedSql(builder.toString())};
    }

    /**
     * Each tag becomes an indented line whose form comes from
     * formatEscapedObjectKey_EscapedQuotedValue. The lines are joined with "," and wrapped as "\n
     * WITH TAG (" … "\n    )", so the closing parenthesis sits on its own line.
     */
    protected String handleTags(CreateSnowflakeTaskStatement statement, Database database) {
        final String items = statement.getTags().getEntries()
            .stream()
            .map(tag -> "\n        " + ProSnowflakeStringUtil.formatEscapedObjectKey_EscapedQuotedValue(tag.getKey(), tag.getValue(), database))
            .collect(Collectors.joining(","));
        return "\n    WITH TAG (" + items + "\n    )";
    }

    /**
     * Only each entry's task name is used, escaped as a possibly qualified name. The names share
     * one AFTER line: two predecessors give "\n    AFTER a, b".
     */
    protected String handleAfter(CreateSnowflakeTaskStatement statement, Database database) {
        final String items = statement.getAfter().stream()
            .map(afterTask -> ProSnowflakeStringUtil.escapeQualifiedObjectName(afterTask.getTaskName(), database))
            .collect(Collectors.joining(", "));
        return "\n    AFTER " + items;
    }

    /**
     * Each contact's key is mapped to its SQL keyword and its value escaped as a qualified object
     * name, giving lines like "\n        <keyword> = <name>" inside a WITH CONTACT ( … ) block.
     */
    protected String handleContacts(CreateSnowflakeTaskStatement statement, Database database) {
        final String items = statement.getContacts().getEntries()
            .stream()
            .map(contact -> "\n        " + ContactPurposeUtils.toSqlKeyword(contact.getKey()) + " = " +
                ProSnowflakeStringUtil.escapeQualifiedObjectName(contact.getValue(), database))
            .collect(Collectors.joining(","));
        return "\n    WITH CONTACT (" + items + "\n    )";
    }

    /**
     * Unlike tags and contacts, session parameters get no wrapper: each becomes its own top-level
     * line via formatKey_RawValue, with "," between lines. Values are quoted only when
     * quoteValueIfNeeded decides.
     */
    protected String handleSessionParams(CreateSnowflakeTaskStatement statement, Database database) {
        return statement.getSessionParameters().getEntries().stream().map(
            param -> "\n    " + ProSnowflakeStringUtil.formatKey_RawValue(
                param.getKey(),
                ProSnowflakeStringUtil.quoteValueIfNeeded(param.getValue(), database)
            )
        ).collect(Collectors.joining(","));
    }
}
