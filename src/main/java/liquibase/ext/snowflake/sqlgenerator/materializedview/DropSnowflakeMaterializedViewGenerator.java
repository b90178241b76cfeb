/*
 * Builds one DROP MATERIALIZED VIEW statement for Snowflake, requiring only the view name.
 */
package liquibase.ext.snowflake.sqlgenerator.materializedview;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.statement.materializedview.DropSnowflakeMaterializedViewStatement;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

public class DropSnowflakeMaterializedViewGenerator extends AbstractSnowflakeSqlGenerator<DropSnowflakeMaterializedViewStatement> {

    @Override
    public ValidationErrors validate(DropSnowflakeMaterializedViewStatement statement, Database database,
                                     SqlGeneratorChain<DropSnowflakeMaterializedViewStatement> sqlGeneratorChain) {
        // Only the view name is checked; ifExists, catalog and schema are not validated.
        return new ValidationErrors().checkRequiredField("viewName", statement.getViewName());
    }

    @Override
    public Sql[] generateSql(DropSnowflakeMaterializedViewStatement statement, Database database,
                             SqlGeneratorChain<DropSnowflakeMaterializedViewStatement> sqlGeneratorChain) {
        // IF EXISTS is added only when ifExists is set, giving DROP MATERIALIZED VIEW IF EXISTS
        // <qualified view>, with the name escaped together with the catalog and schema.
        return new Sql[]{new UnparsedSql("DROP MATERIALIZED VIEW " + (statement.isIfExists() ? "IF EXISTS " : "")
                + database.escapeObjectName(statement.getCatalogName(), statement.getSchemaName(), statement.getViewName(), DatabaseObject.class))};
    }
}
