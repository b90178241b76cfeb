/*
 * Holds a role to grant and two possible grantees, a user and a role, as strings; either may be
 * left null, since this class requires neither.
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
public class GrantSnowflakeRoleStatement extends AbstractSqlStatement {

    private String roleName;
    private String toUser;
    private String toRole;
}
