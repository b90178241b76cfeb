package liquibase.ext.snowflake.statement.constraint;

import liquibase.statement.UniqueConstraint;

import lombok.Getter;
import lombok.Setter;

/**
 * A unique constraint with Snowflake's constraint properties. They are boxed, so null leaves the ENFORCED or
 * RELY keyword out and Snowflake's default (NOT ENFORCED, NORELY) applies.
 */
@Getter
@Setter
public class SnowflakeUniqueConstraint extends UniqueConstraint {

    private Boolean enforced;
    private Boolean rely;
}
