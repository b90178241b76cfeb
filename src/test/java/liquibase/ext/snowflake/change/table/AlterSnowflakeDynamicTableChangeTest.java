/*
 * Builds an alter-dynamic-table change through the change factory with every option group filled,
 * and checks that each group renders as its own ALTER DYNAMIC TABLE statement. The setters run in
 * a different order from the expected list, so the list pins the order the change itself emits,
 * with RESUME, RENAME and SWAP last.
 */
package liquibase.ext.snowflake.change.table;

import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import liquibase.change.ChangeFactory;
import liquibase.ext.snowflake.change.table.AbstractAlterSnowflakeTableChange.*;
import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange.*;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTagsDto;

import org.junit.jupiter.api.Test;

class AlterSnowflakeDynamicTableChangeTest {

    @Test
    void everyGroupBecomesOneAlterDynamicTableStatementRenameAndSwapLast() {
        AlterSnowflakeDynamicTableChange change =
                (AlterSnowflakeDynamicTableChange) ChangeFactory.getInstance().create("alterDynamicTable");
        change.setCatalogName("DB");
        change.setSchemaName("S");
        change.setTableName("DT");
        change.setIfExists(true);
        change.setSwapWith(new SwapWith("DT2"));
        // The null catalog is filled from the table's own DB, giving RENAME TO DB.S2.DT3.
        change.setRenameTo(new RenameTo("DT3", null, "S2"));
        change.setAlterWarehouse(new AlterWarehouse("WH"));
        change.setAlterTargetLag(new AlterTargetLag("DOWNSTREAM"));
        change.setAlterTags(new AlterTags(new MapWrapper(new ArrayList<>(List.of(new Entry("ENV", "prod"))), "setTags"),
                new UnsetTagsDto()));
        // Only the second flag is set, which renders RESUME.
        change.setAlterState(new AlterState(null, true, null, null));
        change.setAlterRowAccessPolicy(new AlterRowAccessPolicy("RAP", "C", null, null));
        change.setAlterLogLevel(new AlterLogLevel("WARN", null));
        // The condition passes through unchanged, wrapped in parentheses.
        change.setAlterImmutableWhere(new AlterImmutableWhere("TS < '2024-01-01'", null));
        change.setAlterDataRetention(new AlterDataRetention(1, null, null, null));
        change.setAlterComment(new AlterComment("totals", null));
        // Only the unset flag is given, so the collation is unset rather than set.
        change.setAlterCollation(new AlterCollation(null, true));
        change.setAlterClustering(new AlterClustering("C", null, null, null));
        // The trailing true adds FORCE after the entity key (C).
        change.setAlterAggregationPolicy(new AlterAggregationPolicy("AP", "C", null, true));

        // Stripping the prefix also checks IF EXISTS and the qualified name DB.S.DT on each
        // statement: one without that exact prefix stays whole and fails the comparison.
        List<String> sql = sql(change).stream().map(one -> one.replace("ALTER DYNAMIC TABLE IF EXISTS DB.S.DT ", "")).toList();
        assertEquals(List.of(
                "SET AGGREGATION POLICY AP ENTITY KEY (C) FORCE",
                "CLUSTER BY (C)",
                "UNSET DEFAULT_DDL_COLLATION",
                "SET COMMENT = 'totals'",
                "SET DATA_RETENTION_TIME_IN_DAYS = 1",
                "SET IMMUTABLE WHERE (TS < '2024-01-01')",
                "SET LOG_LEVEL = 'WARN'",
                "ADD ROW ACCESS POLICY RAP ON (C)",
                "SET TAG ENV = 'prod'",
                "SET TARGET_LAG = DOWNSTREAM",
                "SET WAREHOUSE = WH",
                "RESUME",
                "RENAME TO DB.S2.DT3",
                "SWAP WITH DT2"), sql);
    }
}
