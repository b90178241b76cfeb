package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.task.AbstractAlterTaskStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the generators for the statements of the alterTask change. They all start with
 * ALTER TASK [IF EXISTS] and the task name; each generator renders the clauses of its own group.
 */
public abstract class AbstractAlterTaskGenerator<T extends AbstractAlterTaskStatement> extends AbstractSnowflakeSqlGenerator<T> {

    @Override
    public ValidationErrors validate(T statement, Database database, SqlGeneratorChain<T> sqlGeneratorChain) {
        final ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("taskName", statement.getTaskName());
        validateClauses(statement, validationErrors);
        return validationErrors;
    }

    protected abstract void validateClauses(T statement, ValidationErrors validationErrors);

    /**
     * Snowflake takes a SET and an UNSET (or an ADD AFTER and a REMOVE AFTER) only in separate
     * ALTER TASK statements, so each clause returned becomes its own SQL entry, in this order.
     */
    protected abstract List<String> getClauses(T statement, Database database);

    @Override
    public Sql[] generateSql(T statement, Database database, SqlGeneratorChain<T> sqlGeneratorChain) {
        final String alterTask = SnowflakeClauseUtil.alter("TASK", statement.isIfExists(), database.escapeObjectName(
            statement.getCatalogName(),
            statement.getSchemaName(),
            statement.getTaskName(),
            DatabaseObject.class
        ));
        return getClauses(statement, database).stream()
            .map(clause -> new UnparsedSql(alterTask + clause))
            .toArray(Sql[]::new);
    }

    protected static void checkEither(ValidationErrors validationErrors, boolean first, boolean second, String firstName, String secondName) {
        if (!first && !second) {
            validationErrors.addError("either " + firstName + " or " + secondName + " should be set for alterTask on snowflake");
        }
    }

    protected static void checkNotBoth(ValidationErrors validationErrors, boolean first, boolean second, String firstName, String secondName) {
        if (first && second) {
            validationErrors.addError(firstName + " and " + secondName + " cannot both be set for alterTask on snowflake");
        }
    }

    /**
     * A nameless entry would leave an empty item in the rendered list.
     */
    protected static void checkNames(ValidationErrors validationErrors, List<String> names, String fieldDescription) {
        if (names.stream().anyMatch(StringUtils::isEmpty)) {
            validationErrors.addError(fieldDescription + ": name is required for each entry");
        }
    }

    /**
     * The unset and after lists arrive as null when their wrapper was absent.
     */
    protected static <E> List<String> names(List<E> items, Function<E, String> name) {
        return items == null ? List.of() : items.stream().map(name).collect(Collectors.toList());
    }

    protected static String joinEscaped(List<String> names, Database database) {
        return names.stream()
            .map(name -> ProSnowflakeStringUtil.escapeQualifiedObjectName(name, database))
            .collect(Collectors.joining(", "));
    }
}
