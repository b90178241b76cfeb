/*
 * Holds the settings for adding one column to a standard table as a Liquibase SQL statement
 * object, with Lombok generating its accessors and constructors.
 */
package liquibase.ext.snowflake.statement.column;

import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AddSnowflakeStandardTableColumnStatement extends AbstractSqlStatement {
    private String catalogName;
    private String schemaName;
    private String tableName;
    private String columnName;
    private String columnType;
    private boolean ifTableExists;
    private boolean ifNotExists;
    /**
     * Boxed, so it can stay null as a third state besides true and false, while the two primitive
     * flags above default to false.
     */
    private Boolean nullable;
    private Object defaultValue;
    private String collation;
    private String comment;

    private String maskingPolicy;
    private String maskingPolicyUsing;

    private String projectionPolicy;

    private MapWrapper tags;

}
