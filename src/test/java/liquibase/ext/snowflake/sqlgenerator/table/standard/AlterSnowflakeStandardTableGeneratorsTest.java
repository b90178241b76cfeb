/*
 * Checks the ALTER TABLE generators for standard tables, built like the dynamic ones from catalog,
 * schema, table name, a boolean and a value object. Render.map builds a key/value map from
 * alternating arguments, and the SQL keeps that order. An object holding both SET and UNSET halves
 * renders two statements, SET first. The validation cases fix the exact wording of conflict,
 * missing-value and unknown-value errors.
 */
package liquibase.ext.snowflake.sqlgenerator.table.standard;

import static liquibase.ext.snowflake.sqlgenerator.Render.errors;
import static liquibase.ext.snowflake.sqlgenerator.Render.map;
import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import liquibase.ext.snowflake.change.table.AbstractAlterSnowflakeTableChange.*;
import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange.*;
import liquibase.ext.snowflake.statement.table.standard.*;
import liquibase.ext.snowflake.util.UnsetContact;
import liquibase.ext.snowflake.util.UnsetContactsDto;
import liquibase.ext.snowflake.util.UnsetTag;
import liquibase.ext.snowflake.util.UnsetTagsDto;

import org.junit.jupiter.api.Test;

class AlterSnowflakeStandardTableGeneratorsTest {

    @Test
    void setAndUnsetClausesGoToSeparateStatements() {
        // The table name "my table" is quoted because it holds a space. Tag values are quoted with
        // inner quotes doubled, so it's becomes 'it''s'. Tag names pass unchanged unless a part
        // needs quoting, as in S."bad tag".
        assertEquals(List.of("ALTER TABLE \"my table\" SET TAG DB.S.OWNER = 'it''s', COST = 'x'",
                        "ALTER TABLE \"my table\" UNSET TAG ENV, S.\"bad tag\""),
                sql(new AlterSnowflakeStandardTableTagsStatement(null, null, "my table", false, new AlterTags(
                        map("DB.S.OWNER", "it's", "COST", "x"),
                        new UnsetTagsDto(List.of(new UnsetTag("ENV"), new UnsetTag("S.bad tag")))))));
        // Contact keys are purposes mapped without regard to case: Approver becomes
        // ACCESS_APPROVAL, steward becomes STEWARD and Support becomes SUPPORT. Contact values
        // render unquoted, unlike tag values.
        assertEquals(List.of("ALTER TABLE T SET CONTACT ACCESS_APPROVAL = DB.S.C1, STEWARD = C2",
                        "ALTER TABLE T UNSET CONTACT SUPPORT"),
                sql(new AlterSnowflakeStandardTableContactsStatement(null, null, "T", false, new AlterContacts(
                        map("Approver", "DB.S.C1", "steward", "C2"),
                        new UnsetContactsDto(List.of(new UnsetContact("Support")))))));
        // Arguments are new retention, unset retention, new max extension and unset max extension.
        // Both unset flags merge into one UNSET with a comma-separated list.
        assertEquals(List.of("ALTER TABLE T UNSET DATA_RETENTION_TIME_IN_DAYS, MAX_DATA_EXTENSION_TIME_IN_DAYS"),
                sql(new AlterSnowflakeStandardTableDataRetentionStatement(null, null, "T", false,
                        new AlterDataRetention(null, true, null, true))));
        assertEquals(List.of("ALTER TABLE T UNSET CHANGE_TRACKING"),
                sql(new AlterSnowflakeStandardTableChangeTrackingStatement(null, null, "T", false,
                        new AlterChangeTracking(null, true))));
        // Bob's renders as 'Bob''s'.
        assertEquals(List.of("ALTER TABLE T SET COMMENT = 'Bob''s'"),
                sql(new AlterSnowflakeStandardTableCommentStatement(null, null, "T", false, new AlterComment("Bob's", null))));
        assertEquals(List.of("ALTER TABLE T UNSET DEFAULT_DDL_COLLATION"),
                sql(new AlterSnowflakeStandardTableCollationStatement(null, null, "T", false, new AlterCollation(null, true))));
        assertEquals(List.of("ALTER TABLE T UNSET DATA_METRIC_SCHEDULE"),
                sql(new AlterSnowflakeStandardTableDataMetricScheduleStatement(null, null, "T", false,
                        new AlterDataMetricSchedule(null, true))));
    }

    @Test
    void policiesClusteringSearchOptimizationAndMetricFunctions() {
        // The fourth argument adds FORCE. The entity key string goes verbatim inside ENTITY KEY (
        // ).
        assertEquals(List.of("ALTER TABLE T SET AGGREGATION POLICY DB.S.AP ENTITY KEY (A, B) FORCE"),
                sql(new AlterSnowflakeStandardTableAggregationPolicyStatement(null, null, "T", false,
                        new AlterAggregationPolicy("DB.S.AP", "A, B", null, true))));
        assertEquals(List.of("ALTER TABLE T UNSET AGGREGATION POLICY"),
                sql(new AlterSnowflakeStandardTableAggregationPolicyStatement(null, null, "T", false,
                        new AlterAggregationPolicy(null, null, true, null))));
        // The third argument is the drop flag, and false here leaves the SET form.
        assertEquals(List.of("ALTER TABLE T SET JOIN POLICY JP ALLOWED JOIN KEYS (K)"),
                sql(new AlterSnowflakeStandardTableJoinPolicyStatement(null, null, "T", false,
                        new AlterJoinPolicy("JP", "K", false, null))));
        // With no drop flags the policy is added, and the ON column text is copied verbatim,
        // quoted "order" included. Without it the validator reports "on is required".
        assertEquals(List.of("ALTER TABLE T ADD ROW ACCESS POLICY S.RAP ON (REGION, \"order\")"),
                sql(new AlterSnowflakeStandardTableRowAccessPolicyStatement(null, null, "T", false,
                        new AlterRowAccessPolicy("S.RAP", "REGION, \"order\"", null, null))));
        // The third argument drops the named policy; the fourth drops all policies, and the two
        // conflict.
        assertEquals(List.of("ALTER TABLE T DROP ROW ACCESS POLICY RAP"),
                sql(new AlterSnowflakeStandardTableRowAccessPolicyStatement(null, null, "T", false,
                        new AlterRowAccessPolicy("RAP", null, true, false))));
        // The arguments follow the validator's order: clusterBy, suspendRecluster,
        // resumeRecluster, dropClusteringKey. The expression list is copied verbatim, and the
        // schema alone prefixes the table as S.T.
        assertEquals(List.of("ALTER TABLE S.T CLUSTER BY (C1, TO_DATE(C2))"),
                sql(new AlterSnowflakeStandardTableClusteringStatement(null, "S", "T", false,
                        new AlterClustering("C1, TO_DATE(C2)", false, null, null))));
        assertEquals(List.of("ALTER TABLE T SUSPEND RECLUSTER"), sql(new AlterSnowflakeStandardTableClusteringStatement(
                null, null, "T", false, new AlterClustering(null, true, null, null))));
        assertEquals(List.of("ALTER TABLE T DROP CLUSTERING KEY"), sql(new AlterSnowflakeStandardTableClusteringStatement(
                null, null, "T", false, new AlterClustering(null, null, null, true))));
        // Arguments are add, drop and the ON text, which follows DROP SEARCH OPTIMIZATION
        // verbatim.
        assertEquals(List.of("ALTER TABLE T DROP SEARCH OPTIMIZATION ON EQUALITY(C1), SUBSTRING(C2)"),
                sql(new AlterSnowflakeStandardTableSearchOptimizationStatement(null, null, "T", false,
                        new AlterSearchOptimization(null, true, "EQUALITY(C1), SUBSTRING(C2)"))));
        // The action is matched without regard to case, so "modify" renders MODIFY. Catalog,
        // schema and name join as DB.S.DMF, and the modify expression follows ON (C).
        assertEquals(List.of("ALTER TABLE T MODIFY DATA METRIC FUNCTION DB.S.DMF ON (C) SUSPEND"),
                sql(new AlterSnowflakeStandardTableDataMetricFunctionStatement(null, null, "T", false,
                        new AlterDataMetricFunction("DB", "S", "DMF", "C", "modify", "SUSPEND", null))));
        // The role name holds a space, so it is quoted after EXECUTE AS ROLE.
        assertEquals(List.of("ALTER TABLE T ADD DATA METRIC FUNCTION SNOWFLAKE.CORE.NULL_COUNT ON (C) EXECUTE AS ROLE \"dq role\""),
                sql(new AlterSnowflakeStandardTableDataMetricFunctionStatement(null, null, "T", false,
                        new AlterDataMetricFunction("SNOWFLAKE", "CORE", "NULL_COUNT", "C", "ADD", null, "dq role"))));
        // The embedded double quote forces quoting and is doubled: T"2 becomes "T""2".
        assertEquals(List.of("ALTER TABLE T SWAP WITH OTHER.\"T\"\"2\""), sql(new AlterSnowflakeStandardTableSwapStatement(
                null, null, "T", false, new SwapWith("OTHER.T\"2"))));
    }

    @Test
    void validationRejectsConflictingMissingAndUnknownValues() {
        assertEquals(List.of("only one of [newComment, unsetComment] can be set"),
                errors(new AlterSnowflakeStandardTableCommentStatement(null, null, "T", false, new AlterComment("c", true))));
        // A null table name and a false unset flag each produce an error, table name first.
        assertEquals(List.of("tableName is required", "one of [newChangeTracking, unsetChangeTracking] is required"),
                errors(new AlterSnowflakeStandardTableChangeTrackingStatement(null, null, null, false,
                        new AlterChangeTracking(null, false))));
        assertEquals(List.of("only one of [add, drop] can be set"),
                errors(new AlterSnowflakeStandardTableSearchOptimizationStatement(null, null, "T", false,
                        new AlterSearchOptimization(true, true, null))));
        assertEquals(List.of("only one of [clusterBy, suspendRecluster, resumeRecluster, dropClusteringKey] can be set"),
                errors(new AlterSnowflakeStandardTableClusteringStatement(null, null, "T", false,
                        new AlterClustering("C", null, true, null))));
        // New retention 1 alone is valid, so only the max-extension pair conflicts.
        assertEquals(List.of("only one of [newMaxDataExtensionTimeInDays, unsetMaxDataExtensionTimeInDays] can be set"),
                errors(new AlterSnowflakeStandardTableDataRetentionStatement(null, null, "T", false,
                        new AlterDataRetention(1, null, 2, true))));
        // Unset false with every other value null leaves the whole group unset, and all four names
        // appear in the error.
        assertEquals(List.of("one of [newDataRetentionTimeInDays, unsetDataRetentionTimeInDays, "
                        + "newMaxDataExtensionTimeInDays, unsetMaxDataExtensionTimeInDays] is required"),
                errors(new AlterSnowflakeStandardTableDataRetentionStatement(null, null, "T", false,
                        new AlterDataRetention(null, false, null, null))));
        assertEquals(List.of("one of [setTags, unsetTags] is required"),
                errors(new AlterSnowflakeStandardTableTagsStatement(null, null, "T", false, new AlterTags())));
        // A tag key with a null value is reported by name under setTags.
        assertEquals(List.of("setTags: value is required for key 'ENV'"),
                errors(new AlterSnowflakeStandardTableTagsStatement(null, null, "T", false,
                        new AlterTags(map("ENV", null), null))));
        // The valid keys are listed in no fixed order, so only what comes before them is compared.
        assertEquals(List.of("Invalid values for contact purpose: [Owner]",
                        "Invalid values for contact purpose: [null]"),
                errors(new AlterSnowflakeStandardTableContactsStatement(null, null, "T", false, new AlterContacts(
                        map("Owner", "C"), new UnsetContactsDto(List.of(new UnsetContact(null)))))).stream()
                        .map(error -> error.substring(0, error.indexOf(". Valid"))).toList());
        // Both drop flags set conflict, whatever the policy name.
        assertEquals(List.of("only one of [dropPolicy, dropAllPolicies] can be set"),
                errors(new AlterSnowflakeStandardTableRowAccessPolicyStatement(null, null, "T", false,
                        new AlterRowAccessPolicy("P", null, true, true))));
        // A name with no drop flag means ADD, which needs the ON columns.
        assertEquals(List.of("on is required"), errors(new AlterSnowflakeStandardTableRowAccessPolicyStatement(
                null, null, "T", false, new AlterRowAccessPolicy("P", null, null, null))));
        assertEquals(List.of("only one of [newPolicyName, dropPolicy] can be set"),
                errors(new AlterSnowflakeStandardTableJoinPolicyStatement(null, null, "T", false,
                        new AlterJoinPolicy("JP", null, true, null))));
        // An unknown action is echoed with the three accepted values.
        assertEquals(List.of("Invalid action: SET. Valid values are: [ADD, DROP, MODIFY]"),
                errors(new AlterSnowflakeStandardTableDataMetricFunctionStatement(null, null, "T", false,
                        new AlterDataMetricFunction(null, null, "M", "C", "SET", null, null))));
        // Mixed-case Modify is accepted as an action, but it still needs the modify expression.
        assertEquals(List.of("modifyExpression is required"),
                errors(new AlterSnowflakeStandardTableDataMetricFunctionStatement(null, null, "T", false,
                        new AlterDataMetricFunction(null, null, "M", "C", "Modify", null, null))));
        assertEquals(List.of("targetTable is required"), errors(new AlterSnowflakeStandardTableSwapStatement(
                null, null, "T", false, new SwapWith())));
    }
}
