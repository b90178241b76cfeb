// Stand-in for the host framework (not the host's code): one piece of generated SQL.
package liquibase.sql;

public interface Sql {

    String toSql();
}
