/*
 * Holds a table's change-tracking alteration, copied from the change's AlterChangeTracking object,
 * while the base class holds the table's identity and if-exists flag.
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
public class AlterSnowflakeStandardTableChangeTrackingStatement extends AbstractSnowflakeTableStatement {

    /**
     * Kept as a boxed Boolean so that null, meaning no new value was given, stays distinct from
     * true and false.
     */
    private Boolean newChangeTracking;
    private boolean unsetChangeTracking;

    public AlterSnowflakeStandardTableChangeTrackingStatement(String catalogName, String schemaName, String tableName,
                                               boolean ifExists, AlterSnowflakeStandardTableChange.AlterChangeTracking alterChangeTracking) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newChangeTracking = alterChangeTracking.getNewChangeTracking();
        // A null unset flag becomes false here, whereas newChangeTracking keeps its null.
        this.unsetChangeTracking = Boolean.TRUE.equals(alterChangeTracking.getUnsetChangeTracking());
    }
}
