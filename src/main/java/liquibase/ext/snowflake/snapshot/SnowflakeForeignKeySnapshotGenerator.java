package liquibase.ext.snowflake.snapshot;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;
import com.datical.liquibase.ext.util.CachedQueryUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.ext.snowflake.structure.SnowflakeForeignKey;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.jvm.ForeignKeySnapshotGenerator;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;

/**
 * Snapshots foreign keys as children of SnowflakeStandardTable. On Snowflake it takes the place of
 * the core foreign key generator.
 */
public class SnowflakeForeignKeySnapshotGenerator extends LicenseCheckingSnapshotGenerator {

    public SnowflakeForeignKeySnapshotGenerator() {
        super(SnowflakeForeignKey.class, new Class[]{SnowflakeStandardTable.class});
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
        return new Class[] { ForeignKeySnapshotGenerator.class };
    }

    /**
     * Keys are fully built in addTo, so the example is returned unchanged.
     */
    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (example instanceof SnowflakeForeignKey) {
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

            // One SHOW IMPORTED KEYS per schema is cached under catalog.schema.importedKeys. Each
            // table in the schema reuses it and keeps only its own rows.
            String fkSql = String.format("SHOW IMPORTED KEYS IN SCHEMA %s.%s",
                database.escapeObjectName(catalogName, Catalog.class),
                database.escapeObjectName(schemaName, Schema.class));
            String fkCacheKey = String.format("%s.%s.importedKeys", catalogName, schemaName);
            List<Map<String, ?>> fkRs = CachedQueryUtil.queryIfNotCached(false, fkSql, fkCacheKey, snapshot);

            if (fkRs == null || fkRs.isEmpty()) {
                return;
            }

            for (Map<String, ?> fkRow : fkRs) {
                String fkTableName = (String) fkRow.get("FK_TABLE_NAME");
                // Rows for other tables in the schema are skipped.
                if (!tableName.equalsIgnoreCase(fkTableName)) {
                    continue;
                }

                String fkName = (String) fkRow.get("FK_NAME");
                // A key over several columns returns one row per column, so the same name comes
                // again. Repeats are turned away in createForeignKeyFromRs.
                createForeignKeyFromRs(fkName, table, fkRs);
            }
        }
    }

    private void createForeignKeyFromRs(String fkName, SnowflakeStandardTable table, List<Map<String, ?>> fkRs) {
        if (hasForeignKey(table, fkName)) {
            return;
        }

        SnowflakeForeignKey fk = new SnowflakeForeignKey();
        fk.setName(fkName);
        fk.setForeignKeyTable(table);

        // Rows are ordered by KEY_SEQUENCE so primary key columns are added in key order. The
        // single-valued fields are set from every row, so the last row in sequence decides them.
        fkRs.stream()
            .filter(fkRow -> fkRow.get("FK_NAME").equals(fkName) && fkRow.get("FK_TABLE_NAME").equals(table.getName()))
            .sorted(Comparator.comparingLong(row -> (Long) row.get("KEY_SEQUENCE")))
            .forEach(row -> {
                fk.setPrimaryKeyDatabase((String) row.get("PK_DATABASE_NAME"));
                fk.setPrimaryKeySchema((String) row.get("PK_SCHEMA_NAME"));
                fk.setPrimaryKeyTable((String) row.get("PK_TABLE_NAME"));
                fk.addPrimaryKeyColumn((String) row.get("PK_COLUMN_NAME"));
                fk.addForeignKeyColumn((String) row.get("FK_COLUMN_NAME"));
            });

        table.addForeignKey(fk);
    }

    /**
     * Matches by exact name. A null foreign key list counts as none.
     */
    private boolean hasForeignKey(SnowflakeStandardTable table, String fkName) {
        return table.getForeignKeys() != null && table.getForeignKeys().stream()
            .map(SnowflakeForeignKey::getName)
            .anyMatch(name -> name.equals(fkName));
    }
}
