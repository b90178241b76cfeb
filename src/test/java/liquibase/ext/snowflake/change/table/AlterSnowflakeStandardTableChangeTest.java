/*
 * Fills every option group of an alter-table change made by the change factory and checks that
 * each renders as one ALTER TABLE statement. In the expected list the groups follow their names
 * alphabetically, from aggregation policy to tags, with SWAP WITH last, while the setters run in
 * nearly reverse order.
 */
package liquibase.ext.snowflake.change.table;

import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import liquibase.change.ChangeFactory;
import liquibase.ext.snowflake.change.table.AbstractAlterSnowflakeTableChange.*;
import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange.*;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetContactsDto;
import liquibase.ext.snowflake.util.UnsetTagsDto;

import org.junit.jupiter.api.Test;

class AlterSnowflakeStandardTableChangeTest {

    @Test
    void everyGroupBecomesOneAlterTableStatementInFixedOrder() {
        AlterSnowflakeStandardTableChange change =
                (AlterSnowflakeStandardTableChange) ChangeFactory.getInstance().create("alterTable");
        change.setCatalogName("DB");
        change.setSchemaName("S");
        change.setTableName("T");
        change.setIfExists(true);
        change.setSwapWith(new SwapWith("T2"));
        change.setAlterTags(new AlterTags(new MapWrapper(new ArrayList<>(List.of(new Entry("ENV", "prod"))), "setTags"),
                new UnsetTagsDto()));
        change.setAlterSearchOptimization(new AlterSearchOptimization(true, null, null));
        change.setAlterSchemaEvolution(new AlterSchemaEvolution(true, null));
        // Only the last flag is set, so every row access policy is dropped at once.
        change.setAlterRowAccessPolicy(new AlterRowAccessPolicy(null, null, null, true));
        // The third flag alone unsets the join policy.
        change.setAlterJoinPolicy(new AlterJoinPolicy(null, null, true, null));
        // The first and third values share one SET: DATA_RETENTION_TIME_IN_DAYS = 1
        // MAX_DATA_EXTENSION_TIME_IN_DAYS = 3.
        change.setAlterDataRetention(new AlterDataRetention(1, null, 3, null));
        change.setAlterDataMetricSchedule(new AlterDataMetricSchedule("5 MINUTE", null));
        // Function NULL_COUNT on column C with the "drop" action renders DROP DATA METRIC FUNCTION
        // NULL_COUNT ON (C).
        change.setAlterDataMetricFunction(new AlterDataMetricFunction(null, null, "NULL_COUNT", "C", "drop", null, null));
        // The purpose Steward comes out upper-cased as STEWARD, while the contact ME is kept as
        // given.
        change.setAlterContacts(new AlterContacts(new MapWrapper(new ArrayList<>(List.of(new Entry("Steward", "ME"))),
                "setContacts"), new UnsetContactsDto()));
        change.setAlterComment(new AlterComment(null, true));
        change.setAlterCollation(new AlterCollation("en-ci", null));
        // The third flag alone renders RESUME RECLUSTER.
        change.setAlterClustering(new AlterClustering(null, null, true, null));
        change.setAlterChangeTracking(new AlterChangeTracking(false, null));
        // With no entity key or force flag the statement is just SET AGGREGATION POLICY AP.
        change.setAlterAggregationPolicy(new AlterAggregationPolicy("AP", null, null, null));

        // Removing the shared prefix leaves only each clause; a statement lacking IF EXISTS or the
        // name DB.S.T would keep it and fail.
        List<String> sql = sql(change).stream().map(one -> one.replace("ALTER TABLE IF EXISTS DB.S.T ", "")).toList();
        assertEquals(List.of(
                "SET AGGREGATION POLICY AP",
                "SET CHANGE_TRACKING = FALSE",
                "RESUME RECLUSTER",
                "SET DEFAULT_DDL_COLLATION = 'en-ci'",
                "UNSET COMMENT",
                "SET CONTACT STEWARD = ME",
                "DROP DATA METRIC FUNCTION NULL_COUNT ON (C)",
                "SET DATA_METRIC_SCHEDULE = '5 MINUTE'",
                "SET DATA_RETENTION_TIME_IN_DAYS = 1 MAX_DATA_EXTENSION_TIME_IN_DAYS = 3",
                "UNSET JOIN POLICY",
                "DROP ALL ROW ACCESS POLICIES",
                "SET ENABLE_SCHEMA_EVOLUTION = TRUE",
                "ADD SEARCH OPTIMIZATION",
                "SET TAG ENV = 'prod'",
                "SWAP WITH T2"), sql);
    }
}
