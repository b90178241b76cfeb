// Stand-in for the Snowflake service (not Snowflake's code) and the host's database for it. The
// account's catalog state is the result rows that the caller puts in for a query: a query is
// answered with the rows put in for the first SQL fragment it contains, a query it was given
// nothing for fails as Snowflake fails on what it lacks, and every statement executed is recorded
// in order.
package liquibase.database.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import liquibase.database.AbstractJdbcDatabase;
import liquibase.exception.DatabaseException;

public class SnowflakeDatabase extends AbstractJdbcDatabase {

    private static final Set<String> RESERVED_WORDS = Set.of(
            "ACCOUNT", "ALL", "ALTER", "AND", "ANY", "AS", "BETWEEN", "BY", "CASE", "CAST", "CHECK",
            "COLUMN", "CONNECT", "CONSTRAINT", "CREATE", "CROSS", "CURRENT", "DATABASE", "DELETE",
            "DISTINCT", "DROP", "ELSE", "EXISTS", "FALSE", "FOLLOWING", "FOR", "FROM", "FULL", "GRANT",
            "GROUP", "HAVING", "ILIKE", "IN", "INCREMENT", "INNER", "INSERT", "INTERSECT", "INTO", "IS",
            "JOIN", "LATERAL", "LEFT", "LIKE", "MINUS", "NATURAL", "NOT", "NULL", "OF", "ON", "OR",
            "ORDER", "QUALIFY", "REGEXP", "REVOKE", "RIGHT", "RLIKE", "ROW", "ROWS", "SAMPLE", "SCHEMA",
            "SELECT", "SET", "SOME", "START", "TABLE", "TABLESAMPLE", "THEN", "TO", "TRIGGER", "TRUE",
            "TRY_CAST", "UNION", "UNIQUE", "UPDATE", "USING", "VALUES", "VIEW", "WHEN", "WHENEVER",
            "WHERE", "WITH");

    private final Map<String, List<Map<String, ?>>> rowsByQueryFragment = new LinkedHashMap<>();
    private final List<String> executedSql = new ArrayList<>();

    @Override
    protected Set<String> getReservedWords() {
        return RESERVED_WORDS;
    }

    /**
     * Puts in the rows that queries containing the fragment answer with.
     */
    public void putRows(String queryFragment, List<Map<String, ?>> rows) {
        rowsByQueryFragment.put(queryFragment, rows);
    }

    public List<Map<String, ?>> query(String sql) throws DatabaseException {
        for (Map.Entry<String, List<Map<String, ?>>> answer : rowsByQueryFragment.entrySet()) {
            if (sql.contains(answer.getKey())) {
                return answer.getValue();
            }
        }
        throw new DatabaseException("SQL compilation error: object in query does not exist or not authorized: " + sql);
    }

    public void execute(String sql) {
        executedSql.add(sql);
    }

    public List<String> getExecutedSql() {
        return executedSql;
    }
}
