/*
 * Holds the settings for altering one column of a standard table. The nullability, data type and
 * default changes use types nested in the matching change class, and the masking, projection,
 * comment and tag changes use the same configs as the dynamic-table statement.
 */
package liquibase.ext.snowflake.statement.column;

import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange;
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
 * Lombok builds the all-args constructor in field declaration order, so moving a field reorders
 * the constructor's parameters.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class AlterSnowflakeStandardTableColumnStatement extends AbstractSqlStatement {
    private String catalogName;
    private String schemaName;
    private String tableName;
    private String columnName;
    /**
     * Primitive, so it stays false unless it is set.
     */
    private boolean ifExists;
    private AlterSnowflakeStandardTableColumnChange.AlterNullable alterNullable;
    private AlterSnowflakeStandardTableColumnChange.AlterDataType alterDataType;
    private AlterSnowflakeStandardTableColumnChange.AlterDefault alterDefault;
    private AlterMaskingPolicyConfig alterMaskingPolicy;
    private AlterProjectionPolicyConfig alterProjectionPolicy;
    private AlterColumnCommentConfig alterColumnComment;
    private AlterColumnTagsConfig alterColumnTags;
}
