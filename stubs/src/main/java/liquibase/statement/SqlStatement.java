// Stand-in for the host framework (not the host's code): a statement that SQL generators render.
package liquibase.statement;

public interface SqlStatement {

    SqlStatement[] EMPTY_SQL_STATEMENT = new SqlStatement[0];
}
