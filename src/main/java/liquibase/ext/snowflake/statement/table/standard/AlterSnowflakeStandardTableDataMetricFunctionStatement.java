/*
 * Holds the settings for one data metric function alteration on a table. These are the metric's
 * catalog, schema and name, the on value, an action, a modify expression and an executing role.
 * All of them are copied as given from the change's AlterDataMetricFunction object.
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
public class AlterSnowflakeStandardTableDataMetricFunctionStatement extends AbstractSnowflakeTableStatement {

    private String metricCatalog;
    private String metricSchema;
    private String metricName;
    private String on;
    /**
     * Kept as free text: the constructor neither checks nor normalizes it, so any value the change
     * supplies, including null, lands here.
     */
    private String action;
    private String modifyExpression;
    private String executeAsRole;

    public AlterSnowflakeStandardTableDataMetricFunctionStatement(String catalogName, String schemaName, String tableName,
                                                boolean ifExists,
                                                AlterSnowflakeStandardTableChange.AlterDataMetricFunction alterDataMetricFunction) {
        // Each field is a plain copy, so no value is defaulted and any missing input stays null.
        super(catalogName, schemaName, tableName, ifExists);
        this.metricCatalog = alterDataMetricFunction.getMetricCatalog();
        this.metricSchema = alterDataMetricFunction.getMetricSchema();
        this.metricName = alterDataMetricFunction.getMetricName();
        this.on = alterDataMetricFunction.getOn();
        this.action = alterDataMetricFunction.getAction();
        this.modifyExpression = alterDataMetricFunction.getModifyExpression();
        this.executeAsRole = alterDataMetricFunction.getExecuteAsRole();
    }
}
