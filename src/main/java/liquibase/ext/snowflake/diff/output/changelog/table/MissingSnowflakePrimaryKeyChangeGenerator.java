/*
 * Creates the changelog entry for a Snowflake primary key found missing during a diff, as a single
 * AddPrimaryKeyChange. It is ordered after tables and columns so the key's columns exist first.
 * Catalog and schema names are added only when DiffOutputControl requests them and the key has a
 * schema.
 */
package liquibase.ext.snowflake.diff.output.changelog.table;

import com.datical.liquibase.ext.license.LicenseCheckingChangeGenerator;

import liquibase.change.Change;
import liquibase.change.core.AddPrimaryKeyChange;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.diff.output.changelog.MissingObjectChangeGenerator;
import liquibase.ext.snowflake.structure.SnowflakePrimaryKey;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeStandardTableColumn;
import liquibase.structure.DatabaseObject;

public class MissingSnowflakePrimaryKeyChangeGenerator extends LicenseCheckingChangeGenerator implements MissingObjectChangeGenerator {

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        // Claims only Snowflake primary keys on a Snowflake database; all other pairs get
        // PRIORITY_NONE.
        if (SnowflakePrimaryKey.class.isAssignableFrom(objectType) && database instanceof SnowflakeDatabase) {
            return super.getPriority(objectType, database);
        }
        return PRIORITY_NONE;
    }

    @Override
    public Class<? extends DatabaseObject>[] runAfterTypes() {
        return new Class[]{
                SnowflakeStandardTable.class,
                SnowflakeStandardTableColumn.class,
        };
    }

    @Override
    public Class<? extends DatabaseObject>[] runBeforeTypes() {
        return null;
    }

    @Override
    public Change[] fixMissing(DatabaseObject missingObject, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain) {
        // The cast relies on getPriority having routed only SnowflakePrimaryKey objects here.
        SnowflakePrimaryKey pk = (SnowflakePrimaryKey) missingObject;

        AddPrimaryKeyChange addPkChange = new AddPrimaryKeyChange();
        addPkChange.setConstraintName(pk.getName());
        addPkChange.setTableName(pk.getTableName());
        // The key's column-name string is passed through unchanged.
        addPkChange.setColumnNames(pk.getColumnNames());
        if (control.getIncludeCatalog() && pk.getSchema() != null) {
            addPkChange.setCatalogName(pk.getSchema().getCatalogName());
        }
        if (control.getIncludeSchema() && pk.getSchema() != null) {
            addPkChange.setSchemaName(pk.getSchema().getName());
        }
        // RELY is copied only when the key defines it, leaving the change's own default otherwise.
        if (pk.getRely() != null) {
            addPkChange.setRely(pk.getRely());
        }

        return new Change[]{
                addPkChange
        };
    }
}
