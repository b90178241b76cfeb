// Stand-in for the host framework (not the host's code): runs statements on a database.
package liquibase.executor;

import java.util.List;
import java.util.Map;

import liquibase.exception.DatabaseException;
import liquibase.statement.SqlStatement;

public interface Executor {

    List<Map<String, ?>> queryForList(SqlStatement sql) throws DatabaseException;

    void execute(SqlStatement sql) throws DatabaseException;
}
