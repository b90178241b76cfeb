package liquibase.ext.snowflake.change.column.dto;

import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTagsDto;
import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Tags to set and tags to unset; each half becomes its own statement, since Snowflake cannot set
 * and unset tags in one.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class AlterColumnTagsConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    private MapWrapper setTags;
    private UnsetTagsDto unsetTags;

    @Override
    public String getSerializedObjectName() {
        return "alterColumnTags";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
