package liquibase.ext.snowflake.statement.table;

import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The table that an ALTER of a standard or dynamic table works on; each subclass carries one clause.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public abstract class AbstractSnowflakeTableStatement extends AbstractSqlStatement {

    private String catalogName;

    private String schemaName;

    private String tableName;

    private boolean ifExists;
}
