/*
 * Holds the role name and the IF EXISTS flag for dropping a Snowflake role, with Lombok accessors
 * and both constructors.
 */
package liquibase.ext.snowflake.statement.role;

import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class DropSnowflakeRoleStatement extends AbstractSqlStatement {

    private String  roleName;
    private boolean ifExists;
}
