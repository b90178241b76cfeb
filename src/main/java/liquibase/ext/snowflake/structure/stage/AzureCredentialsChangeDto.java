/*
 * Carries the Azure SAS token for an external stage as a Liquibase serializable object named
 * "azureCredentials". Because it is unwrapped, its single field is written inline in the enclosing
 * object rather than as a nested element.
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
public class AzureCredentialsChangeDto extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    private String azureSasToken;

    @Override
    public String getSerializedObjectName() {
        return "azureCredentials";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
