// Stand-in for the host framework (not the host's code): a CREATE TABLE statement, its columns
// and their constraints, keyed by column name.
package liquibase.statement.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import liquibase.datatype.LiquibaseDataType;
import liquibase.statement.AbstractSqlStatement;
import liquibase.statement.ForeignKeyConstraint;
import liquibase.statement.NotNullConstraint;
import liquibase.statement.PrimaryKeyConstraint;
import liquibase.statement.UniqueConstraint;

import lombok.Getter;
import lombok.Setter;

@Getter
public class CreateTableStatement extends AbstractSqlStatement {

    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String remarks;
    private final String tablespace;
    private final boolean ifNotExists;

    /**
     * Columns in the order they are written.
     */
    private final List<String> columns = new ArrayList<>();
    private final Map<String, LiquibaseDataType> columnTypes = new HashMap<>();
    private final Map<String, Object> defaultValues = new HashMap<>();
    private final Map<String, String> columnRemarks = new HashMap<>();
    private final Map<String, NotNullConstraint> notNullColumns = new HashMap<>();
    @Setter
    private PrimaryKeyConstraint primaryKeyConstraint;
    private final Set<UniqueConstraint> uniqueConstraints = new LinkedHashSet<>();
    private final Set<ForeignKeyConstraint> foreignKeyConstraints = new LinkedHashSet<>();

    public CreateTableStatement(String catalogName, String schemaName, String tableName, String remarks,
                                String tablespace, boolean ifNotExists) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.remarks = remarks;
        this.tablespace = tablespace;
        this.ifNotExists = ifNotExists;
    }

    /**
     * Only the name and type are recorded here; unlike the host, no overload takes a default
     * value, remarks or constraints with the column.
     */
    public CreateTableStatement addColumn(String columnName, LiquibaseDataType columnType) {
        columns.add(columnName);
        columnTypes.put(columnName, columnType);
        return this;
    }
}
