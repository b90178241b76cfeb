/*
 * Carries a time-travel point as plain strings in a group serialized as timeTravelClause in the
 * pro-snowflake namespace. Nothing in this class checks which fields are filled.
 */
package liquibase.ext.snowflake.change.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * AT or BEFORE, with one of timestamp, offset or statement; StreamGeneratorUtil validates and
 * renders it.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class TimeTravelClause extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    /**
     * Meant for AT or BEFORE, but held as a free string.
     */
    private String timeTravelType;
    private String timestamp;
    /**
     * A string as well, so the offset value keeps the exact text written in the changelog.
     */
    private String offset;
    private String statement;

    @Override
    public String getSerializedObjectName() {
        return "timeTravelClause";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
