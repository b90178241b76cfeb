/*
 * Sets or unsets a dynamic table's comment through the inherited comment generator, given DYNAMIC
 * TABLE as the object kind.
 */
package liquibase.ext.snowflake.sqlgenerator.table.dynamic;

import liquibase.ext.snowflake.sqlgenerator.table.AbstractAlterTableCommentGenerator;
import liquibase.ext.snowflake.statement.table.dynamic.AlterSnowflakeDynamicTableCommentStatement;

public class AlterSnowflakeDynamicTableCommentGenerator
        extends AbstractAlterTableCommentGenerator<AlterSnowflakeDynamicTableCommentStatement> {

    public AlterSnowflakeDynamicTableCommentGenerator() {
        super("DYNAMIC TABLE");
    }
}
