/*
 * Stores the two directory-table flags as a serializable object named "directoryTableParams".
 * ExternalDirectoryTableParams extends it and reaches these fields through the generated
 * two-argument constructor.
 */
package liquibase.ext.snowflake.structure.stage;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class DirectoryTableParamsChangeDto extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    /**
     * Boxed Booleans, so a flag that was never set stays null and is not read as false.
     */
    private Boolean enable;
    private Boolean autoRefresh;


    @Override
    public String getSerializedObjectName() {
        return "directoryTableParams";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
