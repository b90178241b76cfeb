/*
 * Groups a list of AfterTask items, serialized under the element newAfter in the pro-snowflake
 * namespace; RemoveAfterDto has the same shape but uses removeAfter.
 */
package liquibase.ext.snowflake.util;

import java.util.ArrayList;
import java.util.List;

import liquibase.ext.snowflake.structure.task.AfterTask;
import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class NewAfterDto extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    /**
     * Starts as an empty list with the no-argument constructor; the all-arguments constructor
     * keeps whatever list is passed, null included.
     */
    private List<AfterTask> afterTask = new ArrayList<>();

    @Override
    public String getSerializedObjectName() {
        return "newAfter";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
