package liquibase.ext.snowflake.change.column;

import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A column of a view's column list with the Snowflake options it may carry. maskingPolicyUsing holds
 * only the extra argument columns: the column itself always comes first in USING.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class SnowflakeColumnConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    private String name;
    private String comment;
    private String maskingPolicy;
    private String maskingPolicyUsing;
    private String projectionPolicy;
    private MapWrapper tags;

    @Override
    public String getSerializedObjectName() {
        return "column";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
