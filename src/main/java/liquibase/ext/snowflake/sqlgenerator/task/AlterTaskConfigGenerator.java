/*
 * Renders SET CONFIG or UNSET CONFIG for alterTask. The set-or-unset base requires exactly one of
 * a non-empty new config or the unset flag.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import liquibase.database.Database;
import liquibase.ext.snowflake.statement.task.AlterTaskConfigStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskConfigGenerator extends AbstractAlterTaskSetOrUnsetGenerator<AlterTaskConfigStatement> {

    public AlterTaskConfigGenerator() {
        super("newConfig", "unsetConfig", "UNSET CONFIG");
    }

    @Override
    protected boolean hasNewValue(AlterTaskConfigStatement statement) {
        // An empty config string counts as no new value.
        return StringUtils.isNotEmpty(statement.getNewConfig());
    }

    @Override
    protected boolean isUnset(AlterTaskConfigStatement statement) {
        return statement.isUnsetConfig();
    }

    @Override
    protected String getSetClause(AlterTaskConfigStatement statement, Database database) {
        // Unlike the comment generator, the config text reaches formatKey_QuotedValue without
        // escapeStringForDatabase, so it is inserted as given.
        return ProSnowflakeStringUtil.formatKey_QuotedValue("SET CONFIG", statement.getNewConfig());
    }
}
