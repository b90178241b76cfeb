/*
 * Holds the inputs for changing one role's tags. Tags to set are kept in a MapWrapper, while tags
 * to remove are a list of UnsetTag entries, so one statement can carry both kinds of change.
 */
package liquibase.ext.snowflake.statement.role;

import java.util.List;

import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTag;
import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class AlterRoleTagsStatement extends AbstractSqlStatement {

    private String             roleName;
    private boolean            ifExists;
    private MapWrapper         setTags;
    private List<UnsetTag>     unsetTags;
}
