package liquibase.ext.snowflake.statement.constraint;

import liquibase.statement.PrimaryKeyConstraint;

import lombok.Getter;
import lombok.Setter;

/**
 * A primary key with Snowflake's constraint properties. They are boxed, so null leaves the ENFORCED or
 * RELY keyword out and Snowflake's default (NOT ENFORCED, NORELY) applies.
 */
@Getter
@Setter
public class SnowflakePrimaryKeyConstraint extends PrimaryKeyConstraint {

    private Boolean enforced;
    private Boolean rely;
}
