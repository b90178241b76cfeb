/*
 * Checks which field names are reported for serialization. A MapWrapper exposes only its entries,
 * not the element name it is created with. Each stage parameter class lists a fixed set of names.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import liquibase.ext.snowflake.structure.stage.ExternalDirectoryTableParams;
import liquibase.ext.snowflake.structure.stage.ExternalStageParams;

import org.junit.jupiter.api.Test;

class MapWrapperTest {

    @Test
    void serializesOwnFieldsAndTheParentsButNotTheElementName() {
        // The constructor argument becomes the serialized object name, not a serializable field.
        MapWrapper wrapper = new MapWrapper("setTags");
        assertEquals("setTags", wrapper.getSerializedObjectName());
        assertEquals(Set.of("entries"), wrapper.getSerializableFields());

        assertEquals(Set.of("storageEncryptionType", "url", "endpoint", "storageIntegration", "awsAccessPointArn",
                "masterKey", "kmsKeyId", "usePrivateLinkEndpoint", "awsCredentials", "azureCredentials"),
                new ExternalStageParams().getSerializableFields());
        assertEquals(Set.of("enable", "autoRefresh", "notificationIntegration", "refreshOnCreate"),
                new ExternalDirectoryTableParams(true, false, "NI", null).getSerializableFields());
    }
}
