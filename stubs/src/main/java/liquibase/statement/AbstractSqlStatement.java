// Stand-in for the host framework (not the host's code): base of the statements.
package liquibase.statement;

public abstract class AbstractSqlStatement implements SqlStatement {
}
