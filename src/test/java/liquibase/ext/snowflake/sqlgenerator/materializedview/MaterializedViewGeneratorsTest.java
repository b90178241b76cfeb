/*
 * Tests the materialized-view generators for create, drop and rename. Each statement renders
 * through Render to SQL text or to validation messages. The create helper fixes most options, so
 * each test varies only what it checks. Create output puts each clause on its own line, indented
 * four spaces, ahead of a separate AS and the query.
 */
package liquibase.ext.snowflake.sqlgenerator.materializedview;

import static liquibase.ext.snowflake.sqlgenerator.Render.errors;
import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import liquibase.ext.snowflake.change.column.SnowflakeColumnConfig;
import liquibase.ext.snowflake.change.dto.AggregationPolicyConfig;
import liquibase.ext.snowflake.change.dto.RowAccessPolicyConfig;
import liquibase.ext.snowflake.statement.materializedview.CreateSnowflakeMaterializedViewStatement;
import liquibase.ext.snowflake.statement.materializedview.DropSnowflakeMaterializedViewStatement;
import liquibase.ext.snowflake.statement.materializedview.RenameSnowflakeMaterializedViewStatement;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;

import org.junit.jupiter.api.Test;

class MaterializedViewGeneratorsTest {

    /**
     * Builds a statement with the name DB.S.MV, the comment daily's, a cluster key of region, an
     * aggregation policy and the tag T = 'v' fixed. The two true flags render SECURE and COPY
     * GRANTS.
     */
    private static CreateSnowflakeMaterializedViewStatement create(boolean replace, boolean ifNotExists, String select,
                                                                   List<SnowflakeColumnConfig> columns, RowAccessPolicyConfig rowAccessPolicy,
                                                                   MapWrapper contacts) {
        return new CreateSnowflakeMaterializedViewStatement("DB", "S", "MV", replace, ifNotExists, true, true, "daily's",
                "region", select, columns, rowAccessPolicy, new AggregationPolicyConfig("pol.AGG", "region"),
                new MapWrapper(List.of(new Entry("T", "v")), "tags"), contacts);
    }

    @Test
    void materializedViewsRenderToSql() {
        List<SnowflakeColumnConfig> columns = List.of(
                new SnowflakeColumnConfig("region", null, null, null, null, null),
                new SnowflakeColumnConfig("total", "sum", "pol.MASK", "region", "pol.PROJ", new MapWrapper(List.of(new Entry("T", "x")), "tags")));
        // The view's tags render as an indented block, while the column tag stays inline. A column
        // with only a name renders bare. The contact key Steward is uppercased to STEWARD, and its
        // value is emitted as given.
        assertEquals(List.of("CREATE OR REPLACE SECURE MATERIALIZED VIEW DB.S.MV"
                        + "\n    COPY GRANTS"
                        + "\n    (region, total COMMENT 'sum' WITH MASKING POLICY pol.MASK USING (total, region) WITH PROJECTION POLICY pol.PROJ WITH TAG (T = 'x'))"
                        + "\n    COMMENT = 'daily''s'"
                        + "\n    WITH ROW ACCESS POLICY pol.RAP ON (region)"
                        + "\n    WITH AGGREGATION POLICY pol.AGG ENTITY KEY (region)"
                        + "\n    WITH TAG (\n        T = 'v'\n    )"
                        + "\n    WITH CONTACT (STEWARD = gov.DATA_TEAM)"
                        + "\n    CLUSTER BY (region)"
                        + "\nAS\nSELECT region, SUM(amount) total FROM orders GROUP BY region"),
                sql(create(true, false, "SELECT region, SUM(amount) total FROM orders GROUP BY region", columns,
                        new RowAccessPolicyConfig("pol.RAP", "region"), new MapWrapper(List.of(new Entry("Steward", "gov.DATA_TEAM")), "contacts"))));
        // The true flag adds IF EXISTS, and null catalog and schema leave the name unqualified.
        assertEquals(List.of("DROP MATERIALIZED VIEW IF EXISTS DB.S.MV"), sql(new DropSnowflakeMaterializedViewStatement("DB", "S", "MV", true)));
        assertEquals(List.of("DROP MATERIALIZED VIEW MV"), sql(new DropSnowflakeMaterializedViewStatement(null, null, "MV", false)));
        // The new name keeps the view in its schema.
        assertEquals(List.of("ALTER MATERIALIZED VIEW DB.S.MV RENAME TO DB.S.MV2"), sql(new RenameSnowflakeMaterializedViewStatement("DB", "S", "MV", "MV2")));
    }

    @Test
    void materializedViewValidation() {
        // A single statement collects four messages in this order: missing select, conflicting
        // replace and ifNotExists flags, a column with no name, and a row access policy with no ON
        // columns.
        assertEquals(List.of("selectStatement is required", "replaceIfExists and ifNotExists cannot both be true",
                        "columns: name is required for each column", "rowAccessPolicy.on is required"),
                errors(create(true, true, null, List.of(new SnowflakeColumnConfig()), new RowAccessPolicyConfig("p", null), null)));
        // Only the number of messages is checked here, not their wording.
        assertEquals(1, errors(create(false, true, "SELECT 1", null, null,
                new MapWrapper(List.of(new Entry("Owner", "u")), "contacts"))).size());
        // An empty statement reports only the missing view name.
        assertEquals(List.of("viewName is required"), errors(new DropSnowflakeMaterializedViewStatement()));
        assertEquals(List.of("newViewName is required"), errors(new RenameSnowflakeMaterializedViewStatement("DB", "S", "MV", null)));
    }
}
