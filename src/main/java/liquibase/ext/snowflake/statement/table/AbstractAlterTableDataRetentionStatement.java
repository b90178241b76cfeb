/*
 * Carries the data-retention part of a table ALTER. It holds new values or unset flags for both
 * the retention time and the maximum data extension time, beside the inherited table identity.
 */
package liquibase.ext.snowflake.statement.table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Two settings, each a new value (null: not given) or an unset flag (boxed, null: not given).
 */
@Getter
@Setter
@NoArgsConstructor
public abstract class AbstractAlterTableDataRetentionStatement extends AbstractSnowflakeTableStatement {

    private Integer newDataRetentionTimeInDays;

    private Boolean unsetDataRetentionTimeInDays;

    /**
     * Uses the same pairing as the retention time: the new days here and the unset flag just
     * below.
     */
    private Integer newMaxDataExtensionTimeInDays;

    private Boolean unsetMaxDataExtensionTimeInDays;

    /**
     * The first four arguments are the table identity, which goes to the parent. They are followed
     * by the two settings, each as its new value and then its unset flag, all stored unchanged.
     */
    protected AbstractAlterTableDataRetentionStatement(String catalogName, String schemaName, String tableName,
                                                       boolean ifExists, Integer newDataRetentionTimeInDays,
                                                       Boolean unsetDataRetentionTimeInDays,
                                                       Integer newMaxDataExtensionTimeInDays,
                                                       Boolean unsetMaxDataExtensionTimeInDays) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newDataRetentionTimeInDays = newDataRetentionTimeInDays;
        this.unsetDataRetentionTimeInDays = unsetDataRetentionTimeInDays;
        this.newMaxDataExtensionTimeInDays = newMaxDataExtensionTimeInDays;
        this.unsetMaxDataExtensionTimeInDays = unsetMaxDataExtensionTimeInDays;
    }
}
