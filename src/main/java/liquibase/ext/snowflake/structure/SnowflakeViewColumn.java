package liquibase.ext.snowflake.structure;

import liquibase.structure.core.Column;

/**
 * A column of a view, as the JDBC metadata reports it.
 */
public class SnowflakeViewColumn extends Column {

    public void setView(SnowflakeView view) {
        setAttribute("view", view);
    }
}
