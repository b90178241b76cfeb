/*
 * Holds a search optimization alteration for a table, copied from the change's
 * AlterSearchOptimization object: add and drop flags plus the on text.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
public class AlterSnowflakeStandardTableSearchOptimizationStatement extends AbstractSnowflakeTableStatement {

    private boolean add;
    private boolean drop;
    /**
     * Copied as given, so it may be null.
     */
    private String on;

    public AlterSnowflakeStandardTableSearchOptimizationStatement(String catalogName, String schemaName, String tableName,
                                                boolean ifExists,
                                                AlterSnowflakeStandardTableChange.AlterSearchOptimization alterSearchOptimization) {
        super(catalogName, schemaName, tableName, ifExists);
        // Null add or drop flags become false. Both can end up true at once, since the constructor
        // does not check them against each other.
        this.add = Boolean.TRUE.equals(alterSearchOptimization.getAdd());
        this.drop = Boolean.TRUE.equals(alterSearchOptimization.getDrop());
        this.on = alterSearchOptimization.getOn();
    }
}
