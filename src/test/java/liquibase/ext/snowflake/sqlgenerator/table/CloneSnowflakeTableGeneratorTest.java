/*
 * Tests the clone generators for standard and dynamic tables, starting from changes made through
 * ChangeFactory. Local helpers render the first generated statement, or return its validation
 * messages without throwing. The tests fix the order of the clauses: the head, CLONE, time travel,
 * COPY GRANTS, then the dynamic-only lag and warehouse.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.change.table.CloneSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.change.table.CloneSnowflakeStandardTableChange;
import liquibase.ext.snowflake.sqlgenerator.Render;

import org.junit.jupiter.api.Test;

class CloneSnowflakeTableGeneratorTest {

    /**
     * Render.sql(Change) throws IllegalStateException when validation fails, so this only serves
     * valid changes.
     */
    private static String sql(Change change) {
        return Render.sql(change).get(0);
    }

    /**
     * Validates just the first generated statement and returns its messages instead of throwing.
     */
    private static List<String> errors(Change change) {
        return Render.errors(change.generateStatements(Render.DATABASE)[0]);
    }

    private CloneSnowflakeStandardTableChange cloneTable(String source, String target) {
        // The cast relies on "cloneTable" resolving to the standard-table clone change.
        CloneSnowflakeStandardTableChange change = (CloneSnowflakeStandardTableChange) ChangeFactory.getInstance().create("cloneTable");
        change.setSourceTableName(source);
        change.setTargetTableName(target);
        return change;
    }

    private CloneSnowflakeDynamicTableChange cloneDynamicTable(String source, String target) {
        CloneSnowflakeDynamicTableChange change = (CloneSnowflakeDynamicTableChange) ChangeFactory.getInstance().create("cloneDynamicTable");
        change.setSourceTableName(source);
        change.setTargetTableName(target);
        return change;
    }

    @Test
    void cloneTableRendersEveryClause() {
        // The space in the target name forces quotes. The target keeps its schema ARCHIVE without
        // a catalog, and the source is qualified as DB.PUBLIC.
        CloneSnowflakeStandardTableChange change = cloneTable("ORDERS", "order copy");
        change.setSourceCatalogName("DB");
        change.setSourceSchemaName("PUBLIC");
        change.setTargetSchemaName("ARCHIVE");
        change.setReplaceIfExists(true);
        change.setTemporary(true);
        change.setIsTransient(true);
        change.setCopyGrants(true);
        change.setTimeTravelClause(new TimeTravelClause("BEFORE", null, "-3600", null));
        // TEMPORARY comes before TRANSIENT, and the negative offset renders unquoted.
        assertEquals("CREATE OR REPLACE TEMPORARY TRANSIENT TABLE ARCHIVE.\"order copy\"\n    CLONE DB.PUBLIC.ORDERS"
                + "\n    BEFORE (OFFSET => -3600)\n    COPY GRANTS", sql(change));
    }

    @Test
    void cloneDynamicTableRendersEveryClause() {
        CloneSnowflakeDynamicTableChange change = cloneDynamicTable("TOTALS", "TOTALS_COPY");
        change.setIfNotExists(true);
        change.setIsTransient(true);
        change.setCopyGrants(true);
        change.setTargetLag("downstream");
        change.setWarehouse("my wh");
        change.setTimeTravelClause(new TimeTravelClause("AT", null, null, "01b2-x"));
        // For a dynamic table, IF NOT EXISTS follows the object type. The statement id is quoted,
        // downstream is uppercased to a keyword, and the warehouse name with a space is
        // double-quoted.
        assertEquals("CREATE TRANSIENT DYNAMIC TABLE IF NOT EXISTS TOTALS_COPY\n    CLONE TOTALS"
                + "\n    AT (STATEMENT => '01b2-x')\n    COPY GRANTS\n    TARGET_LAG = DOWNSTREAM\n    WAREHOUSE = \"my wh\"", sql(change));

        // A duration is quoted, unlike the DOWNSTREAM keyword.
        change = cloneDynamicTable("TOTALS", "TOTALS_COPY");
        // A new change is built so the earlier flags and time travel don't carry over.
        change.setTargetLag("1 hour");
        assertEquals("CREATE DYNAMIC TABLE TOTALS_COPY\n    CLONE TOTALS\n    TARGET_LAG = '1 hour'", sql(change));
    }

    @Test
    void validationRefusesMissingNamesConflictingFlagsAndBadTimeTravel() {
        // Both null and empty names count as missing, for either table type.
        assertEquals(List.of("sourceTableName is required", "targetTableName is required"), errors(cloneTable(null, "")));
        assertEquals(List.of("sourceTableName is required", "targetTableName is required"), errors(cloneDynamicTable("", null)));

        CloneSnowflakeStandardTableChange standard = cloneTable("A", "B");
        standard.setReplaceIfExists(true);
        standard.setIfNotExists(true);
        standard.setTimeTravelClause(new TimeTravelClause("AT", null, null, null));
        // The standard clone reports a clause with no point set.
        assertEquals(List.of("replaceIfExists and ifNotExists cannot both be true",
                "timeTravelClause must specify one of: timestamp, offset, or statement"), errors(standard));

        CloneSnowflakeDynamicTableChange dynamic = cloneDynamicTable("A", "B");
        dynamic.setReplaceIfExists(true);
        dynamic.setIfNotExists(true);
        dynamic.setTimeTravelClause(new TimeTravelClause("AT", "2024-01-01", "-60", null));
        // The dynamic clone reports a clause with two points set. Its message lists the same three
        // choices as the standard clone's message.
        assertEquals(List.of("replaceIfExists and ifNotExists cannot both be true",
                "timeTravelClause can only specify one of: timestamp, offset, or statement"), errors(dynamic));
    }
}
