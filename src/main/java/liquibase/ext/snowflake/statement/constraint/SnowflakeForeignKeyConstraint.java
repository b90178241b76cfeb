package liquibase.ext.snowflake.statement.constraint;

import liquibase.statement.ForeignKeyConstraint;

import lombok.Getter;
import lombok.Setter;

/**
 * A foreign key with Snowflake's constraint properties. They are boxed, so null leaves the ENFORCED or
 * RELY keyword out and Snowflake's default (NOT ENFORCED, NORELY) applies.
 */
@Getter
@Setter
public class SnowflakeForeignKeyConstraint extends ForeignKeyConstraint {

    private Boolean enforced;
    private Boolean rely;
}
