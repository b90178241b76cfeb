/*
 * Supplies the session-parameter details to a set-and-unset task ALTER generator. The entries to
 * set come from the statement's MapWrapper, and the names to unset come from UnsetSessionParam
 * entries. Each becomes one SET or UNSET clause that lists its parameters comma-separated.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.List;
import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskSessionParamsStatement;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.ext.snowflake.util.UnsetSessionParam;

public class AlterTaskSessionParamsGenerator extends AbstractAlterTaskSetAndUnsetGenerator<AlterTaskSessionParamsStatement> {

    public AlterTaskSessionParamsGenerator() {
        super("setSessionParams", "unsetSessionParams");
    }

    @Override
    protected MapWrapper getSetEntries(AlterTaskSessionParamsStatement statement) {
        return statement.getSetSessionParams();
    }

    @Override
    protected List<String> getUnsetNames(AlterTaskSessionParamsStatement statement) {
        return names(statement.getUnsetSessionParams(), UnsetSessionParam::getParamName);
    }

    /**
     * Parameter names are keywords, written as given; values are quoted as in createTask.
     */
    @Override
    protected String getSetClause(AlterTaskSessionParamsStatement statement, Database database) {
        // Each entry becomes its key followed by its value, with the value passed through
        // quoteValueIfNeeded for this database. Entries are joined by ", " in the order getEntries
        // returns them.
        return "SET " + statement.getSetSessionParams().getEntries().stream()
            .map(param -> ProSnowflakeStringUtil.formatKey_RawValue(param.getKey(),
                ProSnowflakeStringUtil.quoteValueIfNeeded(param.getValue(), database)))
            .collect(Collectors.joining(", "));
    }

    @Override
    protected String getUnsetClause(List<String> unsetNames, Database database) {
        // Unset names are joined unescaped, the same way SET writes the keys.
        return "UNSET " + String.join(", ", unsetNames);
    }
}
