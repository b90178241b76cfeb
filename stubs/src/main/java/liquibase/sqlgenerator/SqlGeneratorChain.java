// Stand-in for the host framework (not the host's code): the generators that serve a statement,
// best first; each call hands the statement to the next one.
package liquibase.sqlgenerator;

import java.util.Iterator;
import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.statement.SqlStatement;

public class SqlGeneratorChain<T extends SqlStatement> {

    private final Iterator<SqlGenerator<T>> generators;

    public SqlGeneratorChain(List<SqlGenerator<T>> generators) {
        this.generators = generators.iterator();
    }

    public Sql[] generateSql(T statement, Database database) {
        return generators.hasNext() ? generators.next().generateSql(statement, database, this) : new Sql[0];
    }

    public ValidationErrors validate(T statement, Database database) {
        return generators.hasNext() ? generators.next().validate(statement, database, this) : new ValidationErrors();
    }
}
