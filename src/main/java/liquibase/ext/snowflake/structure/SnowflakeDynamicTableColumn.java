package liquibase.ext.snowflake.structure;

/**
 * A column of a dynamic table, as DESCRIBE TABLE reports it.
 */
public class SnowflakeDynamicTableColumn extends AbstractSnowflakeTableColumn<SnowflakeDynamicTable> {
}
