/*
 * Builds a dynamic-table tags statement by forwarding the table coordinates, the tags to set and
 * the tags to unset to the shared table-tags base.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableTagsStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeDynamicTableTagsStatement extends AbstractAlterTableTagsStatement {

    public AlterSnowflakeDynamicTableTagsStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterTags alterTags) {
        // The unset list sits inside a wrapper object; when that wrapper is absent the ternary
        // passes null instead of calling getUnsetTag on it, which would throw
        // NullPointerException. Set tags are forwarded as they are.
        super(
                catalogName,
                schemaName,
                tableName,
                ifExists,
                alterTags.getSetTags(),
                alterTags.getUnsetTags() != null ? alterTags.getUnsetTags().getUnsetTag() : null
        );
    }
}
