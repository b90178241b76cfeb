/*
 * Describes an external stage on top of the inherited encryption type. It covers the location
 * (URL, endpoint, access point ARN), storage integration, encryption keys, a private-link flag and
 * nested AWS or Azure credential objects. The serialized name and namespace come from
 * StageParamsChangeDto. getSerializableFields merges reflected and inherited field names so that
 * every field is emitted.
 */
package liquibase.ext.snowflake.structure.stage;

import java.util.HashSet;
import java.util.Set;

import liquibase.serializer.ReflectionSerializer;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ExternalStageParams extends StageParamsChangeDto {
    @Setter @Getter
    private String url;
    @Setter @Getter
    private String endpoint;
    @Setter @Getter
    private String storageIntegration;
    @Setter @Getter
    private String awsAccessPointArn;
    @Setter @Getter
    private String masterKey;
    @Setter @Getter
    private String kmsKeyId;
    @Setter @Getter
    private Boolean usePrivateLinkEndpoint;

    /**
     * Nested credential objects are unwrapped, so their fields appear inline among the stage
     * parameters. Nothing here requires either one to be set.
     */
    @Setter @Getter
    private AwsCredentialsChangeDto awsCredentials;
    @Setter @Getter
    private AzureCredentialsChangeDto azureCredentials;

    /**
     * The first argument goes to the parent, which holds only storageEncryptionType. The remaining
     * nine are assigned one-to-one to this class's fields.
     */
    public ExternalStageParams(String storageEncryptionType, String url, String endpoint, String storageIntegration, String awsAccessPointArn, String masterKey, String kmsKeyId, Boolean usePrivateLinkEndpoint, AwsCredentialsChangeDto awsCredentials, AzureCredentialsChangeDto azureCredentials) {
        super(storageEncryptionType);
        this.url = url;
        this.endpoint = endpoint;
        this.storageIntegration = storageIntegration;
        this.awsAccessPointArn = awsAccessPointArn;
        this.masterKey = masterKey;
        this.kmsKeyId = kmsKeyId;
        this.usePrivateLinkEndpoint = usePrivateLinkEndpoint;
        this.awsCredentials = awsCredentials;
        this.azureCredentials = azureCredentials;
    }

    @Override
    public Set<String> getSerializableFields() {
        // Starts from the reflected fields and adds the parent's set, so storageEncryptionType is
        // included even if reflection reports only this class.
        Set<String> fields = new HashSet<>(ReflectionSerializer.getInstance().getFields(this));
        fields.addAll(super.getSerializableFields());
        return fields;
    }

}
