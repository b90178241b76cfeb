package liquibase.ext.snowflake.sqlgenerator;

import java.util.Arrays;
import java.util.List;

import liquibase.database.core.SnowflakeDatabase;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

/**
 * Renders and validates statements as the host does: through the registered generators.
 */
public final class Render {

    public static final SnowflakeDatabase DATABASE = new SnowflakeDatabase();

    private Render() {
    }

    public static List<String> sql(SqlStatement statement) {
        return Arrays.stream(SqlGeneratorFactory.getInstance().generateSql(statement, DATABASE)).map(Sql::toSql).toList();
    }

    public static List<String> errors(SqlStatement statement) {
        return SqlGeneratorFactory.getInstance().validate(statement, DATABASE).getErrorMessages();
    }
}
