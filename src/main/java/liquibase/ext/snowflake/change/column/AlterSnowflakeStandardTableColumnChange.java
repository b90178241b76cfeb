/*
 * Describes one column alteration of a Snowflake standard table as a changelog change and turns it
 * into exactly one AlterSnowflakeStandardTableColumnStatement. The nested groups and the dto
 * configs only hold values. generateStatements hands the table coordinates, the column, the folded
 * ifExists flag and every group to that statement, whether each group is null or not. Each nested
 * group serializes under its own element name in the same pro-snowflake namespace as the change
 * itself.
 */
package liquibase.ext.snowflake.change.column;

import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.ext.snowflake.change.AbstractSnowflakeChange;
import liquibase.ext.snowflake.change.column.dto.AlterColumnCommentConfig;
import liquibase.ext.snowflake.change.column.dto.AlterColumnTagsConfig;
import liquibase.ext.snowflake.change.column.dto.AlterMaskingPolicyConfig;
import liquibase.ext.snowflake.change.column.dto.AlterProjectionPolicyConfig;
import liquibase.ext.snowflake.statement.column.AlterSnowflakeStandardTableColumnStatement;
import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;
import liquibase.statement.SqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Alters one column of a standard table. Each group present becomes its own ALTER COLUMN clause of
 * the one statement; the diff generator fills a single group per change.
 */
@DatabaseChange(name = "alterColumn", description = "Alter a column of a Snowflake standard table", priority = 5, since = "5.0")
@Setter
@Getter
@NoArgsConstructor
public class AlterSnowflakeStandardTableColumnChange extends AbstractSnowflakeChange {

    /**
     * Either SET NOT NULL or DROP NOT NULL, never both.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterNullable extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        /**
         * Boxed, so an attribute absent from the changelog stays null and is told apart from an
         * explicit false.
         */
        private Boolean setNotNull;

        private Boolean dropNotNull;

        /**
         * Element name of this group inside the change in a serialized changelog.
         */
        @Override
        public String getSerializedObjectName() {
            return "alterNullable";
        }

        @Override
        public String getSerializedObjectNamespace() {
            // Same namespace string as AbstractSnowflakeChange, so the group and its enclosing
            // change sit in one namespace.
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Holds only the target type, as one string; the whole group object is passed on to the
     * statement.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterDataType extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        private String newDataType;

        @Override
        public String getSerializedObjectName() {
            return "alterDataType";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Either a new default or DROP DEFAULT, never both. Snowflake sets only a sequence default on an
     * existing column.
     */
    @Setter
    @Getter
    @AllArgsConstructor
    @NoArgsConstructor
    public static class AlterDefault extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

        /**
         * The new default is kept as a string, exactly as written in the changelog.
         */
        private String newDefault;

        private Boolean dropDefault;

        @Override
        public String getSerializedObjectName() {
            return "alterDefault";
        }

        @Override
        public String getSerializedObjectNamespace() {
            return "http://www.liquibase.org/xml/ns/pro-snowflake";
        }
    }

    /**
     * Catalog and schema may be left null; like every other field here, they are passed to the
     * statement unchanged.
     */
    private String catalogName;

    private String schemaName;

    private String tableName;

    private String columnName;

    /**
     * Null means false.
     */
    private Boolean ifExists;

    /**
     * Each group field stays null unless the changelog has its element, and a null group still
     * reaches the statement constructor as null.
     */
    private AlterNullable alterNullable;

    private AlterDataType alterDataType;

    private AlterDefault alterDefault;

    private AlterMaskingPolicyConfig alterMaskingPolicy;

    private AlterProjectionPolicyConfig alterProjectionPolicy;

    private AlterColumnCommentConfig alterColumnComment;

    private AlterColumnTagsConfig alterColumnTags;

    /**
     * Names only table and column, without catalog or schema; a null name prints as "null" through
     * string concatenation.
     */
    @Override
    public String getConfirmationMessage() {
        return "Column '" + tableName + "." + columnName + "' successfully altered.";
    }

    /**
     * Always returns a one-element array, even when every group is null, and ignores the database
     * argument. Boolean.TRUE.equals folds the flag: null gives false, FALSE gives false, TRUE
     * gives true.
     */
    @Override
    public SqlStatement[] generateStatements(Database database) {
        return new SqlStatement[]{
                new AlterSnowflakeStandardTableColumnStatement(catalogName, schemaName, tableName, columnName,
                        Boolean.TRUE.equals(ifExists), alterNullable, alterDataType, alterDefault,
                        alterMaskingPolicy, alterProjectionPolicy, alterColumnComment, alterColumnTags)
        };
    }
}
