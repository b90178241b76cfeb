/*
 * Generates the single CREATE ... DYNAMIC TABLE ... CLONE statement for cloning a dynamic table.
 * Validation and the shared CREATE/CLONE text come from the inherited validateClone and
 * buildClone, which are given the statement's flags and names. This class then appends the
 * dynamic-table settings TARGET_LAG and WAREHOUSE to the builder that buildClone returns.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.CloneSnowflakeDynamicTableStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * CREATE [OR REPLACE] [TRANSIENT] DYNAMIC TABLE [IF NOT EXISTS] target CLONE source, with an
 * optional time travel clause, COPY GRANTS, TARGET_LAG and WAREHOUSE.
 */
public class CloneSnowflakeDynamicTableGenerator extends AbstractCloneSnowflakeTableGenerator<CloneSnowflakeDynamicTableStatement> {

    @Override
    public ValidationErrors validate(CloneSnowflakeDynamicTableStatement statement, Database database,
                                     SqlGeneratorChain<CloneSnowflakeDynamicTableStatement> sqlGeneratorChain) {
        // These are the same checks the standard table clone runs. The dynamic-only lag and
        // warehouse are not checked here, so either may be absent, and then its line is simply not
        // written.
        return validateClone(statement.getSourceTableName(), statement.getTargetTableName(),
                statement.isReplaceIfExists(), statement.isIfNotExists(), statement.getTimeTravelClause());
    }

    @Override
    public Sql[] generateSql(CloneSnowflakeDynamicTableStatement statement, Database database,
                             SqlGeneratorChain<CloneSnowflakeDynamicTableStatement> sqlGeneratorChain) {
        // TRANSIENT is prefixed to the object kind, so a transient clone passes "TRANSIENT DYNAMIC
        // TABLE" and a plain one passes "DYNAMIC TABLE".
        final StringBuilder builder = buildClone((statement.isTransient() ? "TRANSIENT " : "") + "DYNAMIC TABLE",
                statement.isReplaceIfExists(), statement.isIfNotExists(),
                statement.getTargetCatalogName(), statement.getTargetSchemaName(), statement.getTargetTableName(),
                statement.getSourceCatalogName(), statement.getSourceSchemaName(), statement.getSourceTableName(),
                statement.getTimeTravelClause(), statement.isCopyGrants(), database);
        // DOWNSTREAM is a keyword; any other lag is a quoted duration such as '1 hour'.
        if ("DOWNSTREAM".equalsIgnoreCase(statement.getTargetLag())) {
            // The match ignores case, so "downstream" still yields the bare upper-case keyword and
            // not a quoted string.
            builder.append("\n    TARGET_LAG = DOWNSTREAM");
        } else if (StringUtils.isNotEmpty(statement.getTargetLag())) {
            // A null or empty lag writes no TARGET_LAG line at all. A value such as 1 hour goes to
            // the helper, which escapes and quotes it.
            builder.append(ProSnowflakeStringUtil.formatKey_EscapedQuotedValue("\n    TARGET_LAG", statement.getTargetLag(), database));
        }
        if (StringUtils.isNotEmpty(statement.getWarehouse())) {
            // The warehouse name is escaped as an object name here because the raw-value helper is
            // handed the already escaped text.
            builder.append(ProSnowflakeStringUtil.formatKey_RawValue("\n    WAREHOUSE", database.escapeObjectName(statement.getWarehouse(), DatabaseObject.class)));
        }
        // Each setting line starts with a newline and four spaces, so the settings sit indented
        // under the CREATE text in the one returned statement.
        return new Sql[]{new UnparsedSql(builder.toString())};
    }
}
