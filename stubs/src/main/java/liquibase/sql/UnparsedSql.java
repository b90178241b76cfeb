// Stand-in for the host framework (not the host's code): generated SQL kept as written.
package liquibase.sql;

public class UnparsedSql implements Sql {

    private final String sql;

    public UnparsedSql(String sql) {
        this.sql = sql.trim();
    }

    @Override
    public String toSql() {
        return sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
