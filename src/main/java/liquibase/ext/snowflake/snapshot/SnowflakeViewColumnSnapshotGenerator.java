/*
 * Creates the columns of each Snowflake view in a snapshot, on Snowflake databases only, in place
 * of the core column generator. addTo reads the view's JDBC column metadata through the snapshot's
 * cached metadata and renumbers ORDINAL_POSITION so that positions run from 1 without gaps. It
 * then turns each row into a SnowflakeViewColumn with its type, nullability and default value, and
 * adds it to the view. snapshotObject returns the example unchanged because columns are complete
 * when addTo creates them.
 */
package liquibase.ext.snowflake.snapshot;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.TreeMap;

import liquibase.database.AbstractJdbcDatabase;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.ext.snowflake.structure.SnowflakeView;
import liquibase.ext.snowflake.structure.SnowflakeViewColumn;
import liquibase.snapshot.CachedRow;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.JdbcDatabaseSnapshot;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.jvm.ColumnSnapshotGenerator;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.DataType;
import liquibase.structure.core.Schema;

import org.apache.commons.lang3.StringUtils;

public class SnowflakeViewColumnSnapshotGenerator extends LicenseCheckingSnapshotGenerator {

    private static final String ORDINAL_POSITION = "ORDINAL_POSITION";

    public SnowflakeViewColumnSnapshotGenerator() {
        super(SnowflakeViewColumn.class, new Class[]{
                SnowflakeView.class
        });
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (database instanceof SnowflakeDatabase) {
            // Returns one above the inherited priority on Snowflake, so this generator ranks above
            // others that report the same base priority.
            return super.getPriority(objectType, database) + 1;
        } else {
            return PRIORITY_NONE;
        }
    }

    @Override
    public Class<? extends SnapshotGenerator>[] replaces() {
        return new Class[]{ColumnSnapshotGenerator.class};
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        // No further lookup is needed, because readColumnFromMetadata already filled every field.
        if (example instanceof SnowflakeViewColumn) {
            return example;
        }
        throw new InvalidExampleException("Could not process found example of " + example.getObjectTypeName() + " type");
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException {
        if(foundObject instanceof SnowflakeView) {
            SnowflakeView view = (SnowflakeView) foundObject;
            addColumnsToSnowflakeView(view, snapshot);
        }
    }

    /**
     * Adds columns to a Snowflake view.
     *
     */
    private void addColumnsToSnowflakeView(SnowflakeView view, DatabaseSnapshot snapshot) throws DatabaseException {
        Database database = snapshot.getDatabase();
        try {
            // jdbcSnapshot#getMetadataFromCache returns a CachingDatabaseMetaData
            JdbcDatabaseSnapshot.CachingDatabaseMetaData databaseMetaData = ((JdbcDatabaseSnapshot) snapshot).getMetaDataFromCache();
            Schema schema = view.getSchema();
            String catalogName = ((AbstractJdbcDatabase) database).getJdbcCatalogName(schema);
            String schemaName = ((AbstractJdbcDatabase) database).getJdbcSchemaName(schema);
            // A null column pattern requests every column of the view.
            List<CachedRow> allColumnsMetadataRs = databaseMetaData.getColumns(catalogName, schemaName, view.getName(), null);

            /*
            * Renumber the 'ORDINAL_POSITION' values so they run consecutively from 1,
            * in ascending order of the positions reported by the driver.
            */
            TreeMap<Integer, CachedRow> sortedColumns = new TreeMap<>();
            for (CachedRow row : allColumnsMetadataRs) {
                // The TreeMap orders rows by their reported position. If two rows report the same
                // position, only the later one stays in the map and is renumbered.
                sortedColumns.put(row.getInt(ORDINAL_POSITION), row);
            }
            int currentOrdinal = 0;
            for (CachedRow row : sortedColumns.values()) {
                currentOrdinal += 1;
                int rsOrdinal = row.getInt(ORDINAL_POSITION);
                if (rsOrdinal != currentOrdinal) {
                    // Reported positions 2, 5 and 9 become 1, 2 and 3. The CachedRow objects are
                    // changed in place, so the loop below reads the new values.
                    row.set(ORDINAL_POSITION, currentOrdinal);
                }
            }

            // Columns are added in the driver's list order, and their position comes from the
            // renumbered ORDINAL_POSITION.
            for (CachedRow row : allColumnsMetadataRs) {
                SnowflakeViewColumn column = this.readColumnFromMetadata(row, view);

                view.addColumn(column);
            }
        } catch (SQLException e) {
            throw new DatabaseException("Error reading columns for " + view.getName(), e);
        }
    }

    private SnowflakeViewColumn readColumnFromMetadata(CachedRow columnMetadataResultSet, SnowflakeView view) {
        String rawColumnName = columnMetadataResultSet.getString("COLUMN_NAME");
        String remarks = StringUtils.trimToNull(columnMetadataResultSet.getString("REMARKS"));
        if (remarks != null) {
            // Doubled single quotes in remarks are collapsed, so "it''s" becomes "it's".
            remarks = remarks.replace("''", "'");
        }

        Integer position = columnMetadataResultSet.getInt(ORDINAL_POSITION);
        SnowflakeViewColumn column = new SnowflakeViewColumn();
        column.setName(StringUtils.trimToNull(rawColumnName));
        column.setView(view);
        column.setRemarks(remarks);
        column.setOrder(position);

        Integer nullable = columnMetadataResultSet.getInt("NULLABLE");
        if (nullable != null) {
            // Only columnNoNulls marks the column as not nullable. Nullable and unknown both give
            // true, and a missing value leaves the setting unchanged.
            column.setNullable(nullable != DatabaseMetaData.columnNoNulls);
        }

        column.setType(readDataType(columnMetadataResultSet));

        column.setDefaultValue(readDefaultValue(columnMetadataResultSet));

        return column;
    }

    /**
     * Each size attribute is copied only when the metadata row has a value for it.
     */
    private DataType readDataType(CachedRow row) {
        String columnTypeName = row.getString("TYPE_NAME");
        DataType type = new DataType(columnTypeName);
        Integer dataType = row.getInt("DATA_TYPE");
        if (dataType != null) {
            type.setDataTypeId(dataType);
        }

        Integer columnSize = row.getInt("COLUMN_SIZE");
        if (columnSize != null) {
            type.setColumnSize(columnSize);
        }

        Integer decimalDigits = row.getInt("DECIMAL_DIGITS");
        if (decimalDigits != null) {
            type.setDecimalDigits(decimalDigits);
        }

        Integer radix = row.getInt("NUM_PREC_RADIX");
        if (radix != null) {
            type.setRadix(radix);
        }

        Integer charOctetLength = row.getInt("CHAR_OCTET_LENGTH");
        if (charOctetLength != null) {
            type.setCharacterOctetLength(charOctetLength);
        }
        return type;
    }

    /**
     * COLUMN_DEF is trimmed before it is checked. When DATA_TYPE is known, the text NULL in any
     * case means no default, and a quoted literal on a character type loses its outer quotes, so
     * "'abc'" gives "abc". A lone "'" fails the length check and is returned as it is. Inner
     * doubled quotes are kept, and a default on a non-character type, such as "0", is returned as
     * trimmed text.
     */
    private Object readDefaultValue(CachedRow row) {
        String defaultValue = row.getString("COLUMN_DEF");
        if(defaultValue == null) {
            return null;
        }
        defaultValue = defaultValue.trim();
        Integer dataType = row.getInt("DATA_TYPE");
        if (dataType != null) {
            if ("NULL".equalsIgnoreCase(defaultValue)) {
                return null;
            }

            // If this is a character type (CHAR, VARCHAR, LONGVARCHAR, etc.), check for string literal
            if (dataType == Types.CHAR || dataType == Types.VARCHAR || dataType == Types.LONGVARCHAR || dataType == Types.NCHAR || dataType == Types.NVARCHAR || dataType == Types.LONGNVARCHAR) {
                if (defaultValue.startsWith("'") && defaultValue.endsWith("'") && defaultValue.length() > 1) {
                    // remove bounding quotes
                    return defaultValue.substring(1, defaultValue.length() - 1);
                }
            }
        }

        return defaultValue;
    }

}
