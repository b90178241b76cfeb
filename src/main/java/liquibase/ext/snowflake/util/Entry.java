/*
 * Carries one key and value pair, serialized as an entry element in the pro-snowflake namespace;
 * MapWrapper keeps a list of these, and EntryUtils converts them to and from a plain map.
 */
package liquibase.ext.snowflake.util;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class Entry extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {
    /**
     * EntryUtils.toMap skips entries whose key is null, and an empty key fails its validation.
     */
    private String key;
    private String value;

    @Override
    public String getSerializedObjectName() {
        return "entry";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
