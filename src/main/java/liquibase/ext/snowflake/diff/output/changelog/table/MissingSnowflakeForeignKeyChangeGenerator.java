/*
 * Creates the changelog entry for a Snowflake foreign key found missing during a diff, as a single
 * AddForeignKeyConstraintChange. It is ordered after tables, columns and primary keys, so both the
 * base and the referenced structures are created first. Column lists are joined into
 * comma-separated strings. Catalog and schema names are added for each side only when
 * DiffOutputControl requests them and the value is present.
 */
package liquibase.ext.snowflake.diff.output.changelog.table;

import com.datical.liquibase.ext.license.LicenseCheckingChangeGenerator;

import liquibase.change.Change;
import liquibase.change.core.AddForeignKeyConstraintChange;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.diff.output.changelog.MissingObjectChangeGenerator;
import liquibase.ext.snowflake.structure.SnowflakeForeignKey;
import liquibase.ext.snowflake.structure.SnowflakePrimaryKey;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeStandardTableColumn;
import liquibase.structure.DatabaseObject;

public class MissingSnowflakeForeignKeyChangeGenerator extends LicenseCheckingChangeGenerator implements MissingObjectChangeGenerator {

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        // Claims only Snowflake foreign keys on a Snowflake database; everything else gets
        // PRIORITY_NONE.
        if (SnowflakeForeignKey.class.isAssignableFrom(objectType) && database instanceof SnowflakeDatabase) {
            return super.getPriority(objectType, database);
        }
        return PRIORITY_NONE;
    }

    @Override
    public Class<? extends DatabaseObject>[] runAfterTypes() {
        // Referenced primary keys and the columns on both sides must exist before the constraint
        // can be added.
        return new Class[]{
                SnowflakeStandardTable.class,
                SnowflakeStandardTableColumn.class,
                SnowflakePrimaryKey.class,
        };
    }

    @Override
    public Class<? extends DatabaseObject>[] runBeforeTypes() {
        return null;
    }

    @Override
    public Change[] fixMissing(DatabaseObject missingObject, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain) {
        // The cast relies on getPriority having routed only SnowflakeForeignKey objects here.
        SnowflakeForeignKey fk = (SnowflakeForeignKey) missingObject;

        AddForeignKeyConstraintChange fkChange = new AddForeignKeyConstraintChange();
        fkChange.setConstraintName(fk.getName());
        fkChange.setBaseTableName(fk.getForeignKeyTableName());
        // Joins the column names with ", ", so ["A", "B"] becomes "A, B"; an empty list gives
        // null.
        fkChange.setBaseColumnNames(fk.getForeignKeyColumns().stream().reduce((col1, col2) -> col1 + ", " + col2).orElse(null));
        fkChange.setReferencedTableName(fk.getPrimaryKeyTable());
        fkChange.setReferencedColumnNames(fk.getPrimaryKeyColumns().stream().reduce((col1, col2) -> col1 + ", " + col2).orElse(null));
        // The base-table catalog and schema come from the foreign key's own schema object.
        if (control.getIncludeCatalog() && fk.getSchema() != null) {
            fkChange.setBaseTableCatalogName(fk.getSchema().getCatalogName());
        }
        if (control.getIncludeSchema() && fk.getSchema() != null) {
            fkChange.setBaseTableSchemaName(fk.getSchema().getName());
        }
        // The referenced side uses the plain database and schema names stored on the key, gated by
        // the same include flags.
        if (control.getIncludeCatalog() && fk.getPrimaryKeyDatabase() != null) {
            fkChange.setReferencedTableCatalogName(fk.getPrimaryKeyDatabase());
        }
        if (control.getIncludeSchema() && fk.getPrimaryKeySchema() != null) {
            fkChange.setReferencedTableSchemaName(fk.getPrimaryKeySchema());
        }

        return new Change[]{
                fkChange
        };
    }
}
