package liquibase.ext.snowflake.sqlgenerator;

import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;

/**
 * Base of the Snowflake SQL generators: they serve Snowflake only, ahead of any generic generator
 * for the same statement.
 */
public abstract class AbstractSnowflakeSqlGenerator<T extends SqlStatement> extends AbstractSqlGenerator<T> {

    @Override
    public int getPriority() {
        return PRIORITY_DATABASE;
    }

    @Override
    public boolean supports(T statement, Database database) {
        return database instanceof SnowflakeDatabase;
    }
}
