// Stand-in for the host framework (not the host's code): the executor of the Snowflake stand-in.
// Queries are answered from the account's rows; other statements are rendered through the
// registered SQL generators and recorded in order.
package liquibase.executor.jvm;

import java.util.List;
import java.util.Map;

import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawParameterizedSqlStatement;

public class JdbcExecutor implements Executor {

    private final SnowflakeDatabase database;

    public JdbcExecutor(SnowflakeDatabase database) {
        this.database = database;
    }

    @Override
    public List<Map<String, ?>> queryForList(SqlStatement sql) throws DatabaseException {
        return database.query(((RawParameterizedSqlStatement) sql).getSql());
    }

    @Override
    public void execute(SqlStatement statement) throws DatabaseException {
        Sql[] sqls = SqlGeneratorFactory.getInstance().generateSql(statement, database);
        if (sqls.length == 0) {
            throw new DatabaseException("No SQL generated for " + statement.getClass().getName());
        }
        for (Sql sql : sqls) {
            database.execute(sql.toSql());
        }
    }
}
