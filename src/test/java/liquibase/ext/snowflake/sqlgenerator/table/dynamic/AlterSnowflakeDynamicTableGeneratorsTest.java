/*
 * Checks the ALTER DYNAMIC TABLE generators, each rendering one statement class built from
 * catalog, schema, table name, a boolean and one value object from the change classes. Render.sql
 * gives the list of SQL strings and Render.errors gives the validation messages. Each rendering
 * case expects exactly one ALTER statement. The validation cases show that false and null both
 * count as not set.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import static liquibase.ext.snowflake.sqlgenerator.Render.errors;
import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import liquibase.ext.snowflake.change.table.AbstractAlterSnowflakeTableChange.*;
import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange.*;
import liquibase.ext.snowflake.statement.table.dynamic.*;

import org.junit.jupiter.api.Test;

class AlterSnowflakeDynamicTableGeneratorsTest {

    @Test
    void dynamicOnlyClauses() {
        // The AlterState arguments follow the validator's order: suspend, resume, refresh, copy
        // sessions. Suspend true with resume false renders SUSPEND alone, so false counts as
        // absent.
        assertEquals(List.of("ALTER DYNAMIC TABLE T SUSPEND"), sql(new AlterSnowflakeDynamicTableStateStatement(
                null, null, "T", false, new AlterState(true, false, null, null))));
        // Copy sessions joins refresh as REFRESH COPY SESSION; the validator rejects it without
        // refresh.
        assertEquals(List.of("ALTER DYNAMIC TABLE T REFRESH COPY SESSION"), sql(new AlterSnowflakeDynamicTableStateStatement(
                null, null, "T", false, new AlterState(null, null, true, true))));
        // The new lag renders quoted.
        assertEquals(List.of("ALTER DYNAMIC TABLE T SET TARGET_LAG = '5 minutes'"),
                sql(new AlterSnowflakeDynamicTableTargetLagStatement(null, null, "T", false, new AlterTargetLag("5 minutes"))));
        // A null level with the unset flag renders UNSET LOG_LEVEL.
        assertEquals(List.of("ALTER DYNAMIC TABLE T UNSET LOG_LEVEL"),
                sql(new AlterSnowflakeDynamicTableLogLevelStatement(null, null, "T", false, new AlterLogLevel(null, true))));
        assertEquals(List.of("ALTER DYNAMIC TABLE T UNSET IMMUTABLE WHERE"), sql(new AlterSnowflakeDynamicTableImmutableWhereStatement(
                null, null, "T", false, new AlterImmutableWhere(null, true))));
        assertEquals(List.of("ALTER DYNAMIC TABLE T UNSET AGGREGATION POLICY"), sql(new AlterSnowflakeDynamicTableAggregationPolicyStatement(
                null, null, "T", false, new AlterAggregationPolicy(null, null, true, null))));
        // Without a new catalog or schema the renamed table stays where it was.
        assertEquals(List.of("ALTER DYNAMIC TABLE DB.S.T RENAME TO DB.S.\"new t\""), sql(new RenameSnowflakeDynamicTableStatement(
                "DB", "S", "T", false, new RenameTo("new t", null, null))));
        // A new catalog and schema replace the source's ones in the target name, and a null
        // catalog drops the DB prefix on the source side. In the case above, "new t" is quoted
        // because it holds a space and lower-case letters.
        assertEquals(List.of("ALTER DYNAMIC TABLE S.T RENAME TO DB2.S2.U"), sql(new RenameSnowflakeDynamicTableStatement(
                null, "S", "T", false, new RenameTo("U", "DB2", "S2"))));
        // The target is split at the dot: S stays bare and "t 2" is quoted.
        assertEquals(List.of("ALTER DYNAMIC TABLE T SWAP WITH S.\"t 2\""),
                sql(new SwapSnowflakeDynamicTableStatement(null, null, "T", false, new SwapWith("S.t 2"))));
    }

    @Test
    void validationRejectsMissingAndConflictingValues() {
        // One object can yield two errors. Suspend false leaves no action set, and copy sessions
        // without refresh adds the second error.
        assertEquals(List.of("one of [suspend, resume, refresh] is required", "copySessions can only be set with refresh"),
                errors(new AlterSnowflakeDynamicTableStateStatement(null, null, "T", false, new AlterState(false, null, null, true))));
        // Two actions set at once give one conflict error and no missing-action error.
        assertEquals(List.of("only one of [suspend, resume, refresh] can be set"),
                errors(new AlterSnowflakeDynamicTableStateStatement(null, null, "T", false, new AlterState(true, null, true, null))));
        assertEquals(List.of("only one of [newLogLevel, unsetLogLevel] can be set"),
                errors(new AlterSnowflakeDynamicTableLogLevelStatement(null, null, "T", false, new AlterLogLevel("INFO", true))));
        // A null value with the flag false counts as neither half being set.
        assertEquals(List.of("one of [newImmutableWhere, unsetImmutableWhere] is required"), errors(
                new AlterSnowflakeDynamicTableImmutableWhereStatement(null, null, "T", false, new AlterImmutableWhere(null, false))));
        assertEquals(List.of("only one of [newPolicyName, unsetPolicy] can be set"), errors(
                new AlterSnowflakeDynamicTableAggregationPolicyStatement(null, null, "T", false,
                        new AlterAggregationPolicy("AP", null, true, null))));
        // The no-argument value objects leave the required value null, so each yields its single
        // "is required" error.
        assertEquals(List.of("newTargetLag is required"),
                errors(new AlterSnowflakeDynamicTableTargetLagStatement(null, null, "T", false, new AlterTargetLag())));
        assertEquals(List.of("newWarehouse is required"),
                errors(new AlterSnowflakeDynamicTableWarehouseStatement(null, null, "T", false, new AlterWarehouse())));
        assertEquals(List.of("newTableName is required"),
                errors(new RenameSnowflakeDynamicTableStatement(null, null, "T", false, new RenameTo())));
        assertEquals(List.of("targetTable is required"),
                errors(new SwapSnowflakeDynamicTableStatement(null, null, "T", false, new SwapWith())));
    }
}
