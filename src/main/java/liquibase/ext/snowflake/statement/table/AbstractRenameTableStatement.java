/*
 * Carries a table rename: the new name and an optional new catalog and schema, beside the
 * inherited identity of the table being renamed.
 */
package liquibase.ext.snowflake.statement.table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A null new catalog or schema means the table's own.
 */
@Getter
@Setter
@NoArgsConstructor
public abstract class AbstractRenameTableStatement extends AbstractSnowflakeTableStatement {

    private String newTableName;

    private String newCatalogName;

    private String newSchemaName;

    /**
     * The first four arguments name the current table and go to the parent, and the last three
     * describe the target.
     */
    protected AbstractRenameTableStatement(String catalogName, String schemaName, String tableName, boolean ifExists,
                                           String newTableName, String newCatalogName, String newSchemaName) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newTableName = newTableName;
        this.newCatalogName = newCatalogName;
        this.newSchemaName = newSchemaName;
    }
}
