/*
 * Carries the default DDL collation part of a table ALTER, either a new collation or a boxed flag
 * to unset it, on top of the table identity from AbstractSnowflakeTableStatement.
 */
package liquibase.ext.snowflake.statement.table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public abstract class AbstractAlterTableCollationStatement extends AbstractSnowflakeTableStatement {

    private String newDefaultDdlCollation;

    /**
     * Boxed: the subclasses hand the flag on as the changelog gave it, null included.
     */
    private Boolean unsetDefaultDdlCollation;

    /**
     * Stores both values unchanged after handing the table identity to the parent.
     */
    protected AbstractAlterTableCollationStatement(String catalogName, String schemaName, String tableName,
                                                   boolean ifExists, String newDefaultDdlCollation,
                                                   Boolean unsetDefaultDdlCollation) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newDefaultDdlCollation = newDefaultDdlCollation;
        this.unsetDefaultDdlCollation = unsetDefaultDdlCollation;
    }
}
