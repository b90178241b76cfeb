// Stand-in for the host framework (not the host's code): SQL text with its bound parameters.
package liquibase.statement.core;

import java.util.Arrays;
import java.util.List;

import liquibase.statement.AbstractSqlStatement;

public class RawParameterizedSqlStatement extends AbstractSqlStatement {

    private final String sql;
    private final List<Object> parameters;

    public RawParameterizedSqlStatement(String sql, Object... parameters) {
        this.sql = sql;
        this.parameters = Arrays.asList(parameters);
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParameters() {
        return parameters;
    }
}
