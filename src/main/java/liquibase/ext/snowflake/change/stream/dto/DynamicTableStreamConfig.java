/*
 * Stream config with no fields for a dynamic-table stream; it only names its serialized element
 * and returns the namespace shared by every stream config.
 */
package liquibase.ext.snowflake.change.stream.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

public class DynamicTableStreamConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    @Override
    public String getSerializedObjectName() {
        return "dynamicTableStream";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
