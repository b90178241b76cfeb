/*
 * Adapts the change's AlterTags object to the shared tags statement base, passing the tags to set
 * and the list of tags to unset.
 */
package liquibase.ext.snowflake.statement.table.standard;

import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableTagsStatement;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class AlterSnowflakeStandardTableTagsStatement extends AbstractAlterTableTagsStatement {

    public AlterSnowflakeStandardTableTagsStatement(String catalogName, String schemaName, String tableName,
                                      boolean ifExists,
                                      AlterSnowflakeStandardTableChange.AlterTags alterTags) {
        // The unset-tags wrapper may be absent; the null check avoids dereferencing it and passes
        // null rather than an empty list.
        super(catalogName, schemaName, tableName, ifExists, alterTags.getSetTags(),
                alterTags.getUnsetTags() != null ? alterTags.getUnsetTags().getUnsetTag() : null);
    }
}
