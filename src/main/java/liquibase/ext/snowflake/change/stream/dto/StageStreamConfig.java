/*
 * Stream config with no fields for a stage stream; it only supplies its serialized element name
 * and the namespace shared with the other stream configs.
 */
package liquibase.ext.snowflake.change.stream.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

public class StageStreamConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    @Override
    public String getSerializedObjectName() {
        return "stageStream";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
