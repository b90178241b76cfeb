/*
 * Holds the settings for altering one column of a dynamic table: the target names, an existence
 * flag, and four optional change groups, each a config object from the change DTO package.
 */
package liquibase.ext.snowflake.statement.column;

import liquibase.ext.snowflake.change.column.dto.AlterColumnCommentConfig;
import liquibase.ext.snowflake.change.column.dto.AlterColumnTagsConfig;
import liquibase.ext.snowflake.change.column.dto.AlterMaskingPolicyConfig;
import liquibase.ext.snowflake.change.column.dto.AlterProjectionPolicyConfig;
import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The Lombok all-args constructor takes its parameters in field declaration order, so reordering
 * fields changes the argument order for every caller.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AlterSnowflakeDynamicTableColumnStatement extends AbstractSqlStatement {
    private String catalogName;
    private String schemaName;
    private String tableName;
    private String columnName;

    private boolean ifExists;

    /**
     * Under the no-arg constructor, these config fields start as null.
     */
    private AlterColumnCommentConfig alterColumnComment;
    private AlterMaskingPolicyConfig alterMaskingPolicy;
    private AlterProjectionPolicyConfig alterProjectionPolicy;
    private AlterColumnTagsConfig alterColumnTags;
}
