/*
 * Abstract holder of the options shared by table and view stream definitions, serialized as
 * unwrapped children under the shared Snowflake extension namespace; each subclass supplies only
 * its own element name.
 */
package liquibase.ext.snowflake.change.stream.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public abstract class BaseTableViewStreamConfig extends AbstractLiquibaseSerializable
        implements UnwrappedLiquibaseSerializable {

    /**
     * The field order sets the parameter order of the all-args constructor that both subclasses
     * call through super.
     */
    private Boolean appendOnly;
    private Boolean showInitialRows;
    private StreamTimeTravelClause timeTravelClause;

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
