package liquibase.ext.snowflake.statement.constraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * AUTOINCREMENT of a column: its start, its step and whether values come in ORDER or NOORDER.
 */
@Getter
@Setter
@NoArgsConstructor
public class SnowflakeAutoIncrementConstraint {

    private String columnName;
    private Long startWith;
    private Long incrementBy;
    private String autoIncrementOrder;
}
