/*
 * Holds the catalog, schema, view name and IF EXISTS flag for dropping a Snowflake materialized
 * view, with Lombok accessors and both constructors.
 */
package liquibase.ext.snowflake.statement.materializedview;

import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class DropSnowflakeMaterializedViewStatement extends AbstractSqlStatement {

    private String catalogName;
    private String schemaName;
    private String viewName;
    private boolean ifExists; // IF EXISTS
}
