// Stand-in for the host framework (not the host's code): defaults of an SQL generator.
package liquibase.sqlgenerator.core;

import liquibase.database.Database;
import liquibase.sqlgenerator.SqlGenerator;
import liquibase.statement.SqlStatement;

public abstract class AbstractSqlGenerator<T extends SqlStatement> implements SqlGenerator<T> {

    @Override
    public int getPriority() {
        return PRIORITY_DEFAULT;
    }

    @Override
    public boolean supports(T statement, Database database) {
        return true;
    }
}
