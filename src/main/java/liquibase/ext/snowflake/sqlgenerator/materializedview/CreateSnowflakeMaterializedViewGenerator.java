/*
 * Produces one CREATE MATERIALIZED VIEW statement for Snowflake. validate rejects a missing name
 * or query, conflicting replace and if-not-exists flags, nameless columns, incomplete policies,
 * bad tag entries and bad contact purposes. generateSql relies on those checks and appends each
 * optional clause only when its value is set. Column definitions reuse
 * SnowflakeClauseUtil.appendColumnOptions, while COPY GRANTS, comment and tags are delegated to
 * StreamGeneratorUtil.
 */
package liquibase.ext.snowflake.sqlgenerator.materializedview;

import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.change.column.SnowflakeColumnConfig;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.sqlgenerator.SnowflakeClauseUtil;
import liquibase.ext.snowflake.sqlgenerator.stream.StreamGeneratorUtil;
import liquibase.ext.snowflake.statement.materializedview.CreateSnowflakeMaterializedViewStatement;
import liquibase.ext.snowflake.util.ContactPurposeUtils;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Clauses follow Snowflake's order: COPY GRANTS, columns, comment, policies, tags, contacts,
 * CLUSTER BY, then the query last.
 */
public class CreateSnowflakeMaterializedViewGenerator extends AbstractSnowflakeSqlGenerator<CreateSnowflakeMaterializedViewStatement> {

    @Override
    public ValidationErrors validate(CreateSnowflakeMaterializedViewStatement statement, Database database,
                                     SqlGeneratorChain<CreateSnowflakeMaterializedViewStatement> sqlGeneratorChain) {
        ValidationErrors validationErrors = new ValidationErrors()
                .checkRequiredField("viewName", statement.getViewName())
                .checkRequiredField("selectStatement", statement.getSelectStatement());
        // Snowflake rejects OR REPLACE together with IF NOT EXISTS.
        if (statement.isReplaceIfExists() && statement.isIfNotExists()) {
            validationErrors.addError("replaceIfExists and ifNotExists cannot both be true");
        }
        // Each listed column needs a name because the name is escaped into the column list; a null
        // columns list skips this check and omits the list.
        if (statement.getColumns() != null && statement.getColumns().stream().anyMatch(column -> StringUtils.isEmpty(column.getName()))) {
            validationErrors.addError("columns: name is required for each column");
        }
        if (statement.getRowAccessPolicy() != null) {
            // A row access policy needs both the policy name and its ON column list; the ON text
            // is later placed unescaped inside parentheses.
            validationErrors.checkRequiredField("rowAccessPolicy.policyName", statement.getRowAccessPolicy().getPolicyName())
                    .checkRequiredField("rowAccessPolicy.on", statement.getRowAccessPolicy().getOn());
        }
        if (statement.getAggregationPolicy() != null) {
            // Only the policy name is required; ENTITY KEY is added only when given.
            validationErrors.checkRequiredField("aggregationPolicy.policyName", statement.getAggregationPolicy().getPolicyName());
        }
        EntryUtils.validateMapEntries(validationErrors, statement.getTags(), "tags");
        // Contact purposes are checked here, before generateSql turns them into SQL keywords.
        ContactPurposeUtils.validateContactPurposes(validationErrors, statement.getContacts());
        return validationErrors;
    }

    @Override
    public Sql[] generateSql(CreateSnowflakeMaterializedViewStatement statement, Database database,
                             SqlGeneratorChain<CreateSnowflakeMaterializedViewStatement> sqlGeneratorChain) {
        // Keyword order matters: OR REPLACE and SECURE come before MATERIALIZED VIEW and IF NOT
        // EXISTS after it, e.g. CREATE OR REPLACE SECURE MATERIALIZED VIEW <view>.
        StringBuilder builder = new StringBuilder("CREATE ");
        if (statement.isReplaceIfExists()) {
            builder.append("OR REPLACE ");
        }
        if (statement.isSecure()) {
            builder.append("SECURE ");
        }
        builder.append("MATERIALIZED VIEW ");
        if (statement.isIfNotExists()) {
            builder.append("IF NOT EXISTS ");
        }
        builder.append(database.escapeObjectName(statement.getCatalogName(), statement.getSchemaName(),
                statement.getViewName(), DatabaseObject.class));
        StreamGeneratorUtil.appendCopyGrants(builder, statement.isCopyGrants());
        // An empty columns list is treated like null, so no empty parentheses are written.
        if (statement.getColumns() != null && !statement.getColumns().isEmpty()) {
            // Example: column A with comment x plus column B gives (A COMMENT 'x', B) on a new
            // line, with names as escaped; no column types are written, only names and their
            // options.
            builder.append("\n    (").append(statement.getColumns().stream()
                    .map(column -> columnDefinition(statement, column, database))
                    .collect(Collectors.joining(", "))).append(")");
        }
        StreamGeneratorUtil.appendComment(builder, statement.getComment(), database);
        if (statement.getRowAccessPolicy() != null) {
            // The policy name is escaped but the ON columns go in as given, e.g. WITH ROW ACCESS
            // POLICY <policy> ON (REGION).
            builder.append("\n    WITH ROW ACCESS POLICY ")
                    .append(ProSnowflakeStringUtil.escapeQualifiedObjectName(statement.getRowAccessPolicy().getPolicyName(), database))
                    .append(" ON (").append(statement.getRowAccessPolicy().getOn()).append(")");
        }
        if (statement.getAggregationPolicy() != null) {
            builder.append("\n    WITH AGGREGATION POLICY ")
                    .append(ProSnowflakeStringUtil.escapeQualifiedObjectName(statement.getAggregationPolicy().getPolicyName(), database));
            if (StringUtils.isNotEmpty(statement.getAggregationPolicy().getEntityKey())) {
                builder.append(" ENTITY KEY (").append(statement.getAggregationPolicy().getEntityKey()).append(")");
            }
        }
        StreamGeneratorUtil.appendTags(builder, statement.getTags(), database);
        if (EntryUtils.hasEntries(statement.getContacts())) {
            // Each contact renders as PURPOSE = <escaped qualified contact>, joined by commas
            // inside one WITH CONTACT (...).
            builder.append("\n    WITH CONTACT (").append(statement.getContacts().getEntries().stream()
                    .map(contact -> ContactPurposeUtils.toSqlKeyword(contact.getKey()) + " = "
                            + ProSnowflakeStringUtil.escapeQualifiedObjectName(contact.getValue(), database))
                    .collect(Collectors.joining(", "))).append(")");
        }
        // The CLUSTER BY expression is written verbatim inside parentheses.
        if (StringUtils.isNotEmpty(statement.getClusterBy())) {
            builder.append("\n    CLUSTER BY (").append(statement.getClusterBy()).append(")");
        }
        // The query comes last, appended as given on its own line after AS, so any clause added
        // after this point would become part of the query.
        builder.append("\nAS\n").append(statement.getSelectStatement());
        return new Sql[]{new UnparsedSql(builder.toString())};
    }

    /**
     * Escapes the column against the view's catalog, schema and name, and passes that escaped name
     * as the column that opens a masking policy's USING list.
     */
    private String columnDefinition(CreateSnowflakeMaterializedViewStatement statement, SnowflakeColumnConfig column, Database database) {
        String name = database.escapeColumnName(statement.getCatalogName(), statement.getSchemaName(), statement.getViewName(), column.getName());
        StringBuilder definition = new StringBuilder(name);
        SnowflakeClauseUtil.appendColumnOptions(definition, name, column.getComment(), column.getMaskingPolicy(),
                column.getMaskingPolicyUsing(), column.getProjectionPolicy(), column.getTags(), database);
        return definition.toString();
    }
}
