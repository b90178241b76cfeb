/*
 * Holds the inputs for creating a Snowflake role, with separate OR REPLACE and IF NOT EXISTS
 * flags, a comment and tags in a MapWrapper. The all-fields constructor takes them in declaration
 * order.
 */
package liquibase.ext.snowflake.statement.role;

import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class CreateSnowflakeRoleStatement extends AbstractSqlStatement {

    private String              roleName;
    private boolean             replaceIfExists;
    private boolean             ifNotExists;
    private String              comment;
    private MapWrapper          tags;
}
