/*
 * Options for an external-table stream, serialized as an unwrapped child element. Instead of the
 * append-only and initial-row flags of the table and view configs, it has an insert-only flag;
 * Lombok generates its accessors.
 */
package liquibase.ext.snowflake.change.stream.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExternalTableStreamConfig extends AbstractLiquibaseSerializable implements
        UnwrappedLiquibaseSerializable {

    @Override
    public String getSerializedObjectName() {
        return "externalTableStream";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }

    private Boolean insertOnly;
    private StreamTimeTravelClause timeTravelClause;
}
