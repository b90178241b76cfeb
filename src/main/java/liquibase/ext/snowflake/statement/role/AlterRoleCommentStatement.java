/*
 * Holds the inputs for altering one role's comment: the role name, an IF EXISTS flag, the new
 * comment text and a flag to unset the comment, with Lombok accessors.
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
public class AlterRoleCommentStatement extends AbstractSqlStatement {

    private String  roleName;
    private boolean ifExists;
    private String  newComment;
    private boolean unsetComment;
}
