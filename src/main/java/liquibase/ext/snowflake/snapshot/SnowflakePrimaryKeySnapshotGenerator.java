/*
 * Attaches a Snowflake primary key to each standard table found during a snapshot. For each
 * SnowflakeStandardTable, addTo runs SHOW PRIMARY KEYS for the table's schema through
 * CachedQueryUtil. It takes the constraint name from the first row that names this table and stops
 * scanning there. createPrimaryKeyFromRs then gathers all rows of that constraint in KEY_SEQUENCE
 * order, and takes RELY and COMMENT from the first row in that order. snapshotObject returns its
 * example unchanged. The generator only applies to Snowflake and replaces the core primary key
 * generator.
 */
package liquibase.ext.snowflake.snapshot;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;
import com.datical.liquibase.ext.util.CachedQueryUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.ext.snowflake.structure.SnowflakePrimaryKey;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.jvm.PrimaryKeySnapshotGenerator;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;

public class SnowflakePrimaryKeySnapshotGenerator extends LicenseCheckingSnapshotGenerator {

    public SnowflakePrimaryKeySnapshotGenerator() {
        // Declares SnowflakeStandardTable as the container type, so addTo receives tables rather
        // than schemas.
        super(SnowflakePrimaryKey.class, new Class[]{SnowflakeStandardTable.class});
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (database instanceof SnowflakeDatabase) {
            return super.getPriority(objectType, database);
        }
        return PRIORITY_NONE;
    }

    @Override
    public Class<? extends SnapshotGenerator>[] replaces() {
        return new Class[] { PrimaryKeySnapshotGenerator.class };
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (example instanceof SnowflakePrimaryKey) {
            return example;
        }
        throw new InvalidExampleException("Could not process found example of " + example.getObjectTypeName() + " type");
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (foundObject instanceof SnowflakeStandardTable) {
            SnowflakeStandardTable table = (SnowflakeStandardTable) foundObject;
            Database database = snapshot.getDatabase();
            String catalogName = table.getSchema().getCatalogName();
            String schemaName = table.getSchema().getName();
            String tableName = table.getName();

            String pkSql = String.format("SHOW PRIMARY KEYS IN SCHEMA %s.%s",
                database.escapeObjectName(catalogName, Catalog.class),
                database.escapeObjectName(schemaName, Schema.class));
            // The cache key combines only the catalog and schema names, so every table in one
            // schema passes the same key for the same statement.
            String pkCacheKey = String.format("%s.%s.primaryKeys", catalogName, schemaName);
            List<Map<String, ?>> pkRs = CachedQueryUtil.queryIfNotCached(false, pkSql, pkCacheKey, snapshot);

            // A null or empty result means the schema has no primary keys, and the table keeps
            // none.
            if (pkRs == null || pkRs.isEmpty()) {
                return;
            }

            // Table names are compared case-insensitively. The loop ends at the first matching row
            // whether or not a key was built, because every row of the table's key carries the
            // same constraint name.
            for (Map<String, ?> pkRow : pkRs) {
                String pkTableName = (String) pkRow.get("TABLE_NAME");
                if (!tableName.equalsIgnoreCase(pkTableName)) {
                    continue;
                }

                String constraintName = (String) pkRow.get("CONSTRAINT_NAME");
                if (!hasPrimaryKey(table, constraintName)) {
                    createPrimaryKeyFromRs(constraintName, table, pkRs);
                }
                break;
            }
        }
    }

    private void createPrimaryKeyFromRs(String constraintName, SnowflakeStandardTable table, List<Map<String, ?>> pkRs) {
        SnowflakePrimaryKey pk = new SnowflakePrimaryKey();
        pk.setName(constraintName);
        pk.setTable(table);

        // Keeps the rows of this constraint and table and orders them by KEY_SEQUENCE read through
        // Number, so both Long and Integer values sort correctly. For example, rows (ID, 2) and
        // (TENANT, 1) give the columns TENANT then ID.
        List<Map<String, ?>> pkRows = pkRs.stream()
            .filter(row -> constraintName.equals(row.get("CONSTRAINT_NAME")) &&
                           table.getName().equalsIgnoreCase((String) row.get("TABLE_NAME")))
            .sorted(Comparator.comparingLong(row -> ((Number) row.get("KEY_SEQUENCE")).longValue()))
            .toList();

        pkRows.forEach(row -> pk.addColumn((String) row.get("COLUMN_NAME")));

        if (!pkRows.isEmpty()) {
            Map<String, ?> firstRow = pkRows.get(0);

            // RELY "true" in any case gives true, and any other non-null value gives false. A null
            // RELY leaves the field unset.
            String rely = (String) firstRow.get("RELY");
            if (rely != null) {
                pk.setRely("true".equalsIgnoreCase(rely));
            }

            // An empty comment is treated the same as a missing one and is not set.
            String comment = (String) firstRow.get("COMMENT");
            if (comment != null && !comment.isEmpty()) {
                pk.setComment(comment);
            }
        }

        // The key is set even when no rows matched, in which case it has no columns.
        table.setPrimaryKey(pk);
    }

    /**
     * Treats a primary key as already present only when an existing key has exactly the same
     * constraint name, including case.
     */
    private boolean hasPrimaryKey(SnowflakeStandardTable table, String constraintName) {
        SnowflakePrimaryKey existingPk = table.getPrimaryKey();
        return existingPk != null && constraintName.equals(existingPk.getName());
    }
}
