/*
 * Holds a role to revoke and the user or role it is revoked from, as plain strings, matching the
 * shape of the grant statement.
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
public class RevokeSnowflakeRoleStatement extends AbstractSqlStatement {

    private String roleName;
    private String fromUser;
    private String fromRole;
}
