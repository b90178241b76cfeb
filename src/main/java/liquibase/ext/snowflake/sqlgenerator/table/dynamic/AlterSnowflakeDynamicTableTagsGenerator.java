/*
 * Sets or unsets tags on a dynamic table through the inherited tags generator, which is given
 * DYNAMIC TABLE as the object kind.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableTagsGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableTagsStatement;

public class AlterSnowflakeDynamicTableTagsGenerator
        extends AbstractAlterTableTagsGenerator<AlterSnowflakeDynamicTableTagsStatement> {

    public AlterSnowflakeDynamicTableTagsGenerator() {
        super("DYNAMIC TABLE");
    }
}
