/*
 * Holds the AWS key ID, secret key, session token and role for an external stage as a Liquibase
 * serializable object named "awsCredentials". Lombok generates the accessors and both
 * constructors. The four-argument constructor takes its parameters in field order.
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
public class AwsCredentialsChangeDto extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    private String awsKeyId;
    private String awsSecretKey;
    private String awsToken;
    private String awsRole;

    @Override
    public String getSerializedObjectName() {
        return "awsCredentials";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
