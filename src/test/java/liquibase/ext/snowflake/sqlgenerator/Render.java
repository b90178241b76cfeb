/*
 * Renders statements and changes to SQL text, and collects their validation messages, through the
 * SqlGeneratorFactory singleton against one shared SnowflakeDatabase. The tests call sql and
 * errors on single statements. sql(Change) also validates each generated statement before
 * rendering it. map builds a MapWrapper from alternating keys and values.
 */
package liquibase.ext.snowflake.sqlgenerator;

import java.util.Arrays;
import java.util.List;

import liquibase.change.Change;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

/**
 * Renders and validates statements as the host does: through the registered generators.
 */
public final class Render {

    /**
     * The helpers pass this one instance, so every generator in a test sees the same database.
     */
    public static final SnowflakeDatabase DATABASE = new SnowflakeDatabase();

    private Render() {
    }

    public static List<String> sql(SqlStatement statement) {
        // A statement can yield several Sql objects, and each becomes one string in the order the
        // generators return them.
        return Arrays.stream(SqlGeneratorFactory.getInstance().generateSql(statement, DATABASE)).map(Sql::toSql).toList();
    }

    public static List<String> errors(SqlStatement statement) {
        // An empty list means the statement is valid.
        return SqlGeneratorFactory.getInstance().validate(statement, DATABASE).getErrorMessages();
    }

    /**
     * The SQL of every statement of the change, in order, as the host runs it: a statement that
     * fails validation stops the change.
     */
    public static List<String> sql(Change change) {
        // The stream is sequential and lazy, so each statement is validated just before its own
        // SQL is generated. A failure throws before any later statement is looked at.
        return Arrays.stream(change.generateStatements(DATABASE))
                .peek(statement -> {
                    ValidationErrors validationErrors = SqlGeneratorFactory.getInstance().validate(statement, DATABASE);
                    if (validationErrors.hasErrors()) {
                        throw new IllegalStateException(validationErrors.toString());
                    }
                })
                .flatMap(statement -> sql(statement).stream())
                .toList();
    }

    public static MapWrapper map(String... keysAndValues) {
        MapWrapper map = new MapWrapper();
        // Arguments are read in pairs, so map("T", "v", "U", "w") gives two entries. An odd count
        // throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.setEntry(new Entry(keysAndValues[i], keysAndValues[i + 1]));
        }
        return map;
    }
}
