package liquibase.ext.snowflake.change;

import liquibase.change.AbstractChange;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;

/**
 * Base of the Snowflake changes: they apply to Snowflake only and belong to the pro-snowflake
 * changelog namespace.
 */
public abstract class AbstractSnowflakeChange extends AbstractChange {

    @Override
    public boolean supports(Database database) {
        return database instanceof SnowflakeDatabase;
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
