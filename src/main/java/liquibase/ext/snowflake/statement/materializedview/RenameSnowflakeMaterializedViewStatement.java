/*
 * Holds the qualified old name and the new name for renaming a materialized view; its only
 * constructor takes all four fields in declaration order.
 */
package liquibase.ext.snowflake.statement.materializedview;

import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Getter
@Setter
public class RenameSnowflakeMaterializedViewStatement extends AbstractSqlStatement {

    private String catalogName;
    private String schemaName;
    private String oldViewName;
    private String newViewName;
}
