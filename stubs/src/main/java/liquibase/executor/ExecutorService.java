// Stand-in for the host framework (not the host's code): hands out one executor per database.
package liquibase.executor;

import java.util.Map;
import java.util.WeakHashMap;

import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.executor.jvm.JdbcExecutor;

public class ExecutorService {

    private final Map<Database, Executor> executors = new WeakHashMap<>();

    public synchronized Executor getExecutor(String name, Database database) {
        if (!"jdbc".equals(name) || !(database instanceof SnowflakeDatabase)) {
            throw new IllegalArgumentException("No executor " + name + " for " + database);
        }
        return executors.computeIfAbsent(database, db -> new JdbcExecutor((SnowflakeDatabase) db));
    }
}
