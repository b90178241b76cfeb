/*
 * Base class for stage parameters. It holds only the storage encryption type and supplies the
 * serialized name "stageParams" and the shared namespace. ExternalStageParams inherits both and
 * passes the encryption type to this class's one-argument generated constructor.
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
public class StageParamsChangeDto extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    private String storageEncryptionType;

    @Override
    public String getSerializedObjectName() {
        return "stageParams";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
