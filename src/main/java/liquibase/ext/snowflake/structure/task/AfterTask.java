/*
 * Holds one task name as a Liquibase serializable object named afterTask in the pro-snowflake XML
 * namespace; Lombok generates its accessors and both constructors.
 */
package liquibase.ext.snowflake.structure.task;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class AfterTask extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    /**
     * Stays null after the no-argument constructor until a setter fills it.
     */
    private String taskName;

    @Override
    public String getSerializedObjectName() {
        return "afterTask";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
