package liquibase.ext.snowflake.structure;

import liquibase.structure.AbstractDatabaseObject;

/**
 * A task. Only its type is used here: the dependency parser orders tasks after what they run.
 */
public class SnowflakeTask extends AbstractDatabaseObject {
}
