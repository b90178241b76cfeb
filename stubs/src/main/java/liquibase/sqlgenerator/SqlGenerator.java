// Stand-in for the host framework (not the host's code): renders one kind of statement as SQL.
package liquibase.sqlgenerator;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.statement.SqlStatement;

public interface SqlGenerator<T extends SqlStatement> {

    int PRIORITY_DEFAULT = 1;
    int PRIORITY_DATABASE = 5;

    int getPriority();

    boolean supports(T statement, Database database);

    ValidationErrors validate(T statement, Database database, SqlGeneratorChain<T> sqlGeneratorChain);

    Sql[] generateSql(T statement, Database database, SqlGeneratorChain<T> sqlGeneratorChain);
}
