/*
 * Describes a file format for a stage as a Liquibase serializable object named "fileFormat". It
 * holds the format's catalog, schema, name and type, plus a wrapped map of type-specific options.
 */
package liquibase.ext.snowflake.structure.stage;

import liquibase.ext.snowflake.util.MapWrapper;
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
public class InnerFileFormatChangeDto extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    private String catalogName;
    private String schemaName;
    private String fileFormatName;
    private String fileFormatType;
    /**
     * Initialised here so the options wrapper exists after the no-arg constructor. The all-args
     * constructor replaces it with whatever value is passed, including null.
     */
    private MapWrapper formatTypeOptions = new MapWrapper("formatTypeOptions");

    @Override
    public String getSerializedObjectName() {
        return "fileFormat";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }

}
