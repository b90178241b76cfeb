/*
 * Supplies the tag details to a set-and-unset task ALTER generator. Tags to set come from the
 * statement's MapWrapper and are written by SnowflakeClauseUtil.tagList. Tags to unset come from
 * UnsetTag names.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.List;

import liquibase.database.Database;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.statement.task.AlterTaskTagsStatement;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTag;

public class AlterTaskTagsGenerator extends AbstractAlterTaskSetAndUnsetGenerator<AlterTaskTagsStatement> {

    public AlterTaskTagsGenerator() {
        super("setTags", "unsetTags");
    }

    @Override
    protected MapWrapper getSetEntries(AlterTaskTagsStatement statement) {
        return statement.getSetTags();
    }

    @Override
    protected List<String> getUnsetNames(AlterTaskTagsStatement statement) {
        return names(statement.getUnsetTags(), UnsetTag::getTagName);
    }

    @Override
    protected String getSetClause(AlterTaskTagsStatement statement, Database database) {
        return "SET TAG " + SnowflakeClauseUtil.tagList(statement.getSetTags(), database);
    }

    @Override
    protected String getUnsetClause(List<String> unsetNames, Database database) {
        // Unlike the session-parameter generator, these names go through joinEscaped, so they are
        // written as the database escapes object names.
        return "UNSET TAG " + joinEscaped(unsetNames, database);
    }
}
