/*
 * Checks which tables DiffChangelogUtils.isLiquibaseProtectedTable shields. The changelog and lock
 * tables are matched regardless of case, but only when their schema is the configured Liquibase
 * schema or absent. The history table is shielded in any schema unless the scope value
 * shouldDropHistoryTable is true. The cached history table name is cleared after each test so a
 * setting cannot carry over.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import liquibase.Scope;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DiffChangelogUtilsTest {

    private final SnowflakeDatabase database = new SnowflakeDatabase();

    @AfterEach
    void clearCachedName() {
        DiffChangelogUtils.setHistoryTableNameForTesting(null);
    }

    /**
     * Builds a bare object with only a name and, when a schema name is given, a Schema under
     * catalog DB; a null schema name leaves the attribute null.
     */
    private static DatabaseObject table(String schema, String name) {
        DatabaseObject table = new AbstractDatabaseObject() { };
        return table.setName(name).setAttribute("schema", schema == null ? null : new Schema("DB", schema));
    }

    @Test
    void protectsTheChangelogTablesOfTheLiquibaseSchemaAndTheHistoryTable() {
        database.setLiquibaseSchemaName("LB");
        assertTrue(DiffChangelogUtils.isLiquibaseProtectedTable(table("lb", "databasechangelog"), database));
        assertTrue(DiffChangelogUtils.isLiquibaseProtectedTable(table(null, "DATABASECHANGELOGLOCK"), database));
        assertFalse(DiffChangelogUtils.isLiquibaseProtectedTable(table("APP", "DATABASECHANGELOG"), database));
        assertFalse(DiffChangelogUtils.isLiquibaseProtectedTable(table("LB", "ORDERS"), database));
        assertFalse(DiffChangelogUtils.isLiquibaseProtectedTable(null, database));

        assertTrue(DiffChangelogUtils.isLiquibaseProtectedTable(table("APP", "databasechangelog_history"), database));
        // The flag is looked up in the current scope, so it only applies inside this child block;
        // outside it the same table stays protected.
        Scope.child(Map.of("shouldDropHistoryTable", true), () ->
                assertFalse(DiffChangelogUtils.isLiquibaseProtectedTable(table("APP", "DATABASECHANGELOG_HISTORY"), database)));
    }
}
