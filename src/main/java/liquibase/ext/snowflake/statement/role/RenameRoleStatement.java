/*
 * Holds the current and new role names plus an IF EXISTS flag for renaming a role; the all-fields
 * constructor takes them in that order.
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
public class RenameRoleStatement extends AbstractSqlStatement {

    private String  oldRoleName;
    private String  newRoleName;
    private boolean ifExists;
}
