/*
 * Stream config with no fields for an event-table stream; it only gives its serialized element
 * name and the same namespace as the other stream configs.
 */
package liquibase.ext.snowflake.change.stream.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

public class EventTableStreamConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    @Override
    public String getSerializedObjectName() {
        return "eventTableStream";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
