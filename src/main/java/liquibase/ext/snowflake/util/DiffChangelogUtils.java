package liquibase.ext.snowflake.util;

import com.datical.liquibase.ext.config.DatabaseChangelogHistoryConfiguration;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.Strings;

/**
 * Utility class for diff-changelog operations.
 * <p>
 * Provides helper methods for the Pro Snowflake extension focusing on:
 * - Liquibase protected table detection
 */
@UtilityClass
public class DiffChangelogUtils {
    // Cache the history table name, with the Database it was looked up for, to avoid repeated lookups
    private static String cachedHistoryTableName;
    private static Database cachedHistoryTableDatabase;

    /**
     * Gets the configured history table name.
     * The value is looked up once per Database and cached for its later calls.
     */
    private static String getHistoryTableName(Database database) {
        // The cache is static and holds the name for the Database that asked last. Another
        // Database looks its own name up. There is no synchronization, so concurrent first calls
        // may each do the lookup.
        if (cachedHistoryTableName == null || cachedHistoryTableDatabase != database) {
            cachedHistoryTableName = DatabaseChangelogHistoryConfiguration.getTableName(database);
            cachedHistoryTableDatabase = database;
        }
        return cachedHistoryTableName;
    }

    /**
     * Overrides the cached history table name. Used by tests.
     */
    static void setHistoryTableNameForTesting(String tableName) {
        // Passing null clears the cache, so the next call looks the name up again.
        cachedHistoryTableName = tableName;
    }

    /**
     * Checks if a table is a Liquibase protected table that requires special ownership handling.
     * Liquibase protected tables include:
     * - databasechangelog
     * - databasechangeloglock
     * - DATABASECHANGELOG_HISTORY
     * <p>
     * The changelog and lock tables are only protected when they are in the Liquibase schema.
     * <p>
     * <strong>Special case for history table:</strong>
     * If the history table is being dropped (shouldDropHistoryTable=true),
     * it is not protected. Otherwise it is protected to prevent accidental removal.
     *
     * @param table the table object to check
     * @param database the database to check against (used to get history table name)
     * @return true if the table is a Liquibase protected table
     */
    public static boolean isLiquibaseProtectedTable(DatabaseObject table, Database database) {
        if (table == null || table.getName() == null) {
            return false;
        }

        String tableName = table.getName();

        // Check if this is the history table - special handling
        String historyTableName = getHistoryTableName(database);
        // The history table is matched by name alone, before the schema check below, so a table
        // with that name counts in any schema.
        if (Strings.CI.equals(tableName, historyTableName)) {
            // If history table is being dropped, allow it to proceed
            if (Boolean.TRUE.equals(Scope.getCurrentScope().get("shouldDropHistoryTable", Boolean.class))) {
                return false; // Don't protect - allow drop
            }
            // History table exists but not dropping - protect it
            return true;
        }

        // Check if table name matches standard Liquibase tables (case-insensitive comparison)
        boolean isStandardLiquibaseTable = Strings.CI.equalsAny(tableName,
            database.getDatabaseChangeLogTableName(),
            database.getDatabaseChangeLogLockTableName()
        );

        if (!isStandardLiquibaseTable) {
            return false;
        }

        // Additional check: verify schema is the Liquibase schema
        // This ensures we don't accidentally protect identically-named tables in other schemas
        Schema schema = table.getSchema();
        if (schema != null && schema.getName() != null) {
            // If getLiquibaseSchemaName() returns null, equalsIgnoreCase gives false and the table
            // is not protected.
            return schema.getName().equalsIgnoreCase(database.getLiquibaseSchemaName());
        }

        // If no schema info, assume it's a Liquibase table
        return true;
    }

}
