// Stand-in for the host framework (not the host's code): a snapshot taken over JDBC, whose
// metadata answers are kept for the rest of the snapshot.
package liquibase.snapshot;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.executor.ExecutorService;
import liquibase.statement.core.RawParameterizedSqlStatement;
import liquibase.structure.core.Table;

public class JdbcDatabaseSnapshot extends DatabaseSnapshot {

    private final CachingDatabaseMetaData metaData = new CachingDatabaseMetaData();

    public JdbcDatabaseSnapshot(Database database) {
        super(database);
    }

    public CachingDatabaseMetaData getMetaDataFromCache() {
        return metaData;
    }

    public class CachingDatabaseMetaData {

        private final Map<String, List<CachedRow>> columnsBySql = new HashMap<>();

        /**
         * The Snowflake driver answers with the SHOW COLUMNS of the table or view, in the shape of
         * the JDBC column metadata (COLUMN_NAME, ORDINAL_POSITION, TYPE_NAME, ...). A null column
         * name asks for every column.
         */
        public List<CachedRow> getColumns(String catalogName, String schemaName, String tableName, String columnName)
                throws SQLException {
            Database database = getDatabase();
            String sql = "SHOW COLUMNS IN TABLE " + database.escapeObjectName(catalogName, schemaName, tableName, Table.class);
            List<CachedRow> rows = columnsBySql.get(sql);
            if (rows == null) {
                try {
                    rows = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database)
                            .queryForList(new RawParameterizedSqlStatement(sql)).stream().map(CachedRow::new).toList();
                } catch (DatabaseException e) {
                    throw new SQLException(e.getMessage(), e);
                }
                columnsBySql.put(sql, rows);
            }
            return columnName == null ? rows
                    : rows.stream().filter(row -> columnName.equals(row.getString("COLUMN_NAME"))).toList();
        }
    }
}
