/*
 * Records the state actions requested on a dynamic table: suspend, resume, refresh and
 * copySessions flags copied from the change, with table coordinates and ifExists going to the
 * parent. Lombok adds accessors and a no-argument constructor.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
@Getter
public class AlterSnowflakeDynamicTableStateStatement extends AbstractSnowflakeTableStatement {

    /**
     * All four flags are boxed Booleans copied as read; none is defaulted, and nothing here keeps
     * suspend and resume from both being true.
     */
    private Boolean suspend;
    private Boolean resume;
    private Boolean refresh;
    private Boolean copySessions;

    public AlterSnowflakeDynamicTableStateStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterState alterState) {
        super(catalogName, schemaName, tableName, ifExists);
        this.suspend = alterState.getSuspend();
        this.resume = alterState.getResume();
        this.refresh = alterState.getRefresh();
        this.copySessions = alterState.getCopySessions();
    }
}
