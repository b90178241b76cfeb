/*
 * Generates the CREATE ... TABLE ... CLONE statement for cloning a standard table. Validation and
 * the whole statement text come from the inherited validateClone and buildClone. The only step
 * specific to this class is choosing the object kind from the temporary and transient flags.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.CloneSnowflakeStandardTableStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;

/**
 * CREATE [OR REPLACE] [TEMPORARY] [TRANSIENT] TABLE [IF NOT EXISTS] target CLONE source, with an
 * optional time travel clause and COPY GRANTS.
 */
public class CloneSnowflakeStandardTableGenerator extends AbstractCloneSnowflakeTableGenerator<CloneSnowflakeStandardTableStatement> {

    @Override
    public ValidationErrors validate(CloneSnowflakeStandardTableStatement statement, Database database,
                                     SqlGeneratorChain<CloneSnowflakeStandardTableStatement> sqlGeneratorChain) {
        // Source and target names, the replace/if-not-exists pair and the time travel clause are
        // checked by the shared helper, the same way as for the dynamic clone.
        return validateClone(statement.getSourceTableName(), statement.getTargetTableName(),
                statement.isReplaceIfExists(), statement.isIfNotExists(), statement.getTimeTravelClause());
    }

    @Override
    public Sql[] generateSql(CloneSnowflakeStandardTableStatement statement, Database database,
                             SqlGeneratorChain<CloneSnowflakeStandardTableStatement> sqlGeneratorChain) {
        // TEMPORARY is placed before TRANSIENT, so with both flags set the kind is "TEMPORARY
        // TRANSIENT TABLE"; with neither flag it is just "TABLE".
        final String tableKind = (statement.isTemporary() ? "TEMPORARY " : "") + (statement.isTransient() ? "TRANSIENT " : "") + "TABLE";
        final StringBuilder builder = buildClone(tableKind, statement.isReplaceIfExists(), statement.isIfNotExists(),
                statement.getTargetCatalogName(), statement.getTargetSchemaName(), statement.getTargetTableName(),
                statement.getSourceCatalogName(), statement.getSourceSchemaName(), statement.getSourceTableName(),
                statement.getTimeTravelClause(), statement.isCopyGrants(), database);
        // Nothing is appended after buildClone, so its text is returned unchanged as the one
        // statement.
        return new Sql[]{new UnparsedSql(builder.toString())};
    }
}
