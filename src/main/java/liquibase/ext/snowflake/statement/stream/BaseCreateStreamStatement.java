package liquibase.ext.snowflake.statement.stream;

import liquibase.statement.AbstractSqlStatement;

import lombok.Getter;
import lombok.Setter;

/**
 * What every create-stream statement shares, as StreamGeneratorUtil reads it.
 */
@Getter
@Setter
public abstract class BaseCreateStreamStatement extends AbstractSqlStatement {

    private String streamName;
    private String sourceName;
    private boolean replaceIfExists;
    private boolean ifNotExists;
}
