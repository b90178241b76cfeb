package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the generators of one ALTER clause of a table: "ALTER <objectKeyword> [IF EXISTS] <name>"
 * and then each clause the statement asks for. The keyword ("TABLE", "DYNAMIC TABLE") lets the
 * standard and the dynamic table statements share a generator base per statement base.
 */
public abstract class AbstractAlterTableGenerator<T extends AbstractSnowflakeTableStatement>
        extends AbstractSnowflakeSqlGenerator<T> {

    private final String objectKeyword;

    protected AbstractAlterTableGenerator(String objectKeyword) {
        this.objectKeyword = objectKeyword;
    }

    /**
     * The clauses, empty ones left out. Snowflake takes a SET and an UNSET only in separate
     * statements, so each clause becomes its own SQL.
     */
    protected abstract List<String> generateClauses(T statement, Database database);

    protected abstract void validateClauses(T statement, ValidationErrors validationErrors);

    @Override
    public ValidationErrors validate(T statement, Database database, SqlGeneratorChain<T> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors();
        validationErrors.checkRequiredField("tableName", statement.getTableName());
        validateClauses(statement, validationErrors);
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(T statement, Database database, SqlGeneratorChain<T> sqlGeneratorChain) {
        String alter = SnowflakeClauseUtil.alter(objectKeyword, statement.isIfExists(), database.escapeObjectName(
                statement.getCatalogName(), statement.getSchemaName(), statement.getTableName(), DatabaseObject.class));
        return generateClauses(statement, database).stream()
                .map(clause -> new UnparsedSql(alter + clause))
                .toArray(Sql[]::new);
    }

    protected static List<String> nonEmpty(String... clauses) {
        return Arrays.stream(clauses).filter(StringUtils::isNotEmpty).toList();
    }

    /**
     * "keyword item1<separator>item2...", or "" when every item is empty.
     */
    protected static String listed(String keyword, String separator, Stream<String> items) {
        String list = items.filter(StringUtils::isNotEmpty).collect(Collectors.joining(separator));
        return list.isEmpty() ? "" : keyword + " " + list;
    }

    protected static String listed(String keyword, String separator, String... items) {
        return listed(keyword, separator, Arrays.stream(items));
    }

    /**
     * "SET <key> = TRUE|FALSE" when a value is given, "UNSET <key>" when asked.
     */
    protected static List<String> setOrUnset(String key, Boolean value, boolean unset) {
        return nonEmpty(value != null ? "SET " + key + " = " + (value ? "TRUE" : "FALSE") : "",
                unset ? "UNSET " + key : "");
    }

    /**
     * "SET <kind> POLICY <name> [<keysKeyword> (<keys>)] [FORCE]" when a name is given, "UNSET <kind>
     * POLICY" when asked: the aggregation and join policies differ only in kind and keys keyword.
     */
    protected static List<String> setOrUnsetPolicy(String kind, String policyName, String keysKeyword, String keys,
                                                   boolean force, boolean unset, Database database) {
        return nonEmpty(
                policyName != null ? "SET " + kind + " POLICY "
                        + ProSnowflakeStringUtil.escapeQualifiedObjectName(policyName, database)
                        + (keys != null ? " " + keysKeyword + " (" + keys + ")" : "")
                        + (force ? " FORCE" : "") : "",
                unset ? "UNSET " + kind + " POLICY" : "");
    }

    protected static boolean isTrue(Boolean flag) {
        return Boolean.TRUE.equals(flag);
    }

    protected static void exactlyOne(ValidationErrors validationErrors, String names, boolean... given) {
        atLeastOne(validationErrors, names, given);
        atMostOne(validationErrors, names, given);
    }

    protected static void atLeastOne(ValidationErrors validationErrors, String names, boolean... given) {
        if (count(given) == 0) {
            validationErrors.addError("one of " + names + " is required");
        }
    }

    protected static void atMostOne(ValidationErrors validationErrors, String names, boolean... given) {
        if (count(given) > 1) {
            validationErrors.addError("only one of " + names + " can be set");
        }
    }

    private static int count(boolean... given) {
        int count = 0;
        for (boolean one : given) {
            count += one ? 1 : 0;
        }
        return count;
    }
}
