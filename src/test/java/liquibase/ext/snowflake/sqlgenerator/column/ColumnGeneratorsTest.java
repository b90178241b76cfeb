/*
 * Checks the add-column generator and the alter-column generators for standard and dynamic tables,
 * using statements built directly or through the "alterColumn" change. Render turns each statement
 * into its SQL strings and its validation messages. On alter, each requested alteration becomes a
 * separate statement that starts with the same ALTER ... ALTER COLUMN head. The tests pin both the
 * order of that output and the order of the validation messages.
 */
package liquibase.ext.snowflake.sqlgenerator.column;

import static liquibase.ext.snowflake.sqlgenerator.Render.DATABASE;
import static liquibase.ext.snowflake.sqlgenerator.Render.errors;
import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import liquibase.change.ChangeFactory;
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange;
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange.AlterDataType;
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange.AlterDefault;
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange.AlterNullable;
import liquibase.ext.snowflake.change.column.dto.AlterColumnCommentConfig;
import liquibase.ext.snowflake.change.column.dto.AlterColumnTagsConfig;
import liquibase.ext.snowflake.change.column.dto.AlterMaskingPolicyConfig;
import liquibase.ext.snowflake.change.column.dto.AlterProjectionPolicyConfig;
import liquibase.ext.snowflake.statement.column.AddSnowflakeStandardTableColumnStatement;
import liquibase.ext.snowflake.statement.column.AlterSnowflakeDynamicTableColumnStatement;
import liquibase.ext.snowflake.statement.column.AlterSnowflakeStandardTableColumnStatement;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTag;
import liquibase.ext.snowflake.util.UnsetTagsDto;
import liquibase.statement.SqlStatement;

import org.junit.jupiter.api.Test;

class ColumnGeneratorsTest {

    /**
     * Holds one tag, T = 'v', under the wrapper name "setTags". It serves as setTags on alter and
     * as WITH TAG on add.
     */
    private static final MapWrapper TAGS = new MapWrapper(List.of(new Entry("T", "v")), "setTags");

    /**
     * Builds an add-column statement with schema S and no catalog, in which only the default
     * varies. With the flags false and every other option null, it renders the bare "ALTER TABLE
     * S.ORDERS ADD COLUMN NOTE VARCHAR(10)".
     */
    private static AddSnowflakeStandardTableColumnStatement add(Object defaultValue) {
        return new AddSnowflakeStandardTableColumnStatement(null, "S", "ORDERS", "NOTE", "VARCHAR(10)", false, false,
                null, defaultValue, null, null, null, null, null, null);
    }

    /**
     * Only the table, column and default are set, so every rendered line starts "ALTER TABLE T
     * ALTER COLUMN C".
     */
    private static AlterSnowflakeStandardTableColumnStatement alterDefault(AlterDefault alterDefault) {
        AlterSnowflakeStandardTableColumnStatement statement = new AlterSnowflakeStandardTableColumnStatement();
        statement.setTableName("T");
        statement.setColumnName("C");
        statement.setAlterDefault(alterDefault);
        return statement;
    }

    @Test
    void alterColumnChangeRendersEachAlteration() {
        // The cast only holds while "alterColumn" resolves to this extension's change class.
        AlterSnowflakeStandardTableColumnChange change = (AlterSnowflakeStandardTableColumnChange) ChangeFactory.getInstance().create("alterColumn");
        change.setCatalogName("DB");
        change.setSchemaName("S");
        change.setTableName("ORDERS");
        change.setColumnName("ID");
        change.setIfExists(true);
        change.setAlterDataType(new AlterDataType("NUMBER(20,0)"));
        change.setAlterNullable(new AlterNullable(true, null));
        change.setAlterDefault(new AlterDefault("S.SEQ.NEXTVAL", null));
        change.setAlterColumnComment(new AlterColumnCommentConfig("key's", null));
        change.setAlterMaskingPolicy(new AlterMaskingPolicyConfig("SEC.POL.MASK", "REGION", true, null));
        change.setAlterProjectionPolicy(new AlterProjectionPolicyConfig(null, null, true));
        change.setAlterColumnTags(new AlterColumnTagsConfig(TAGS, new UnsetTagsDto(List.of(new UnsetTag("OLD")))));
        // All the alterations travel in one statement, and its generator expands them into eight
        // SQL strings.
        SqlStatement[] statements = change.generateStatements(DATABASE);
        assertEquals(1, statements.length);
        assertEquals(List.of(), errors(statements[0]));
        // IF EXISTS comes from setIfExists. The DB.S prefix comes from the catalog and schema set
        // above.
        String head = "ALTER TABLE IF EXISTS DB.S.ORDERS ALTER COLUMN ID ";
        // The expected order is data type, nullable, default, comment, masking, projection, set
        // tags, then unset tags. The comment key's is escaped to 'key''s'. USING lists the column
        // ID before REGION, and the masking flag adds FORCE.
        assertEquals(List.of(head + "SET DATA TYPE NUMBER(20,0)", head + "SET NOT NULL", head + "SET DEFAULT S.SEQ.NEXTVAL",
                head + "COMMENT 'key''s'", head + "SET MASKING POLICY SEC.POL.MASK USING (ID, REGION) FORCE",
                head + "UNSET PROJECTION POLICY", head + "SET TAG T = 'v'", head + "UNSET TAG OLD"), sql(statements[0]));
    }

    @Test
    void addColumnRendersItsOptions() {
        // With every option filled in, the clauses render as one string in the order COLLATE,
        // DEFAULT, NOT NULL, COMMENT, masking, projection and tags. The default 'n/a' is emitted
        // exactly as given, while the comment's apostrophe is doubled.
        AddSnowflakeStandardTableColumnStatement statement = new AddSnowflakeStandardTableColumnStatement("DB", "S", "ORDERS", "NOTE",
                "VARCHAR(10)", true, true, false, "'n/a'", "en-ci", "it's", "POL.MASK", "REGION", "POL.PROJ", TAGS);
        assertEquals(List.of("ALTER TABLE IF EXISTS DB.S.ORDERS ADD COLUMN IF NOT EXISTS NOTE VARCHAR(10) COLLATE 'en-ci' DEFAULT 'n/a' NOT NULL"
                + " COMMENT 'it''s' WITH MASKING POLICY POL.MASK USING (NOTE, REGION) WITH PROJECTION POLICY POL.PROJ WITH TAG (T = 'v')"), sql(statement));
        assertEquals(List.of("ALTER TABLE S.ORDERS ADD COLUMN NOTE VARCHAR(10)"), sql(add(null)));
    }

    @Test
    void dynamicTableColumnRendersTheSharedAlterations() {
        // Catalog and schema are null, so the table is named plainly as DT. The two unset tags are
        // joined as "A, B" in a single statement.
        AlterSnowflakeDynamicTableColumnStatement statement = new AlterSnowflakeDynamicTableColumnStatement(null, null, "DT", "C", false,
                new AlterColumnCommentConfig(null, true), new AlterMaskingPolicyConfig(null, null, null, true),
                new AlterProjectionPolicyConfig("P", false, null), new AlterColumnTagsConfig(null, new UnsetTagsDto(List.of(new UnsetTag("A"), new UnsetTag("B")))));
        assertEquals(List.of("ALTER DYNAMIC TABLE DT ALTER COLUMN C UNSET COMMENT", "ALTER DYNAMIC TABLE DT ALTER COLUMN C UNSET MASKING POLICY",
                "ALTER DYNAMIC TABLE DT ALTER COLUMN C SET PROJECTION POLICY P", "ALTER DYNAMIC TABLE DT ALTER COLUMN C UNSET TAG A, B"), sql(statement));
    }

    @Test
    void defaultsFollowWhatSnowflakeAcceptsWhereTheyAreSet() {
        // On add, a number literal and a sequence NEXTVAL pass validation, while the function call
        // CURRENT_TIMESTAMP() is refused.
        assertEquals(List.of(), errors(add("42")));
        assertEquals(List.of(), errors(add("S.SEQ.NEXTVAL")));
        assertEquals(List.of("defaultValue CURRENT_TIMESTAMP() is not supported when adding a column: only literals and sequence defaults are"),
                errors(add("CURRENT_TIMESTAMP()")));
        // Boolean.TRUE renders as lowercase true.
        assertEquals(List.of("ALTER TABLE S.ORDERS ADD COLUMN NOTE VARCHAR(10) DEFAULT true"), sql(add(Boolean.TRUE)));
        // On an existing column, only a sequence default can be set and a quoted literal is
        // refused. dropDefault renders DROP DEFAULT, and setting both the new default and the drop
        // flag is refused.
        assertEquals(List.of(), errors(alterDefault(new AlterDefault("SEQ.NEXTVAL", null))));
        assertEquals(List.of("ALTER TABLE T ALTER COLUMN C DROP DEFAULT"), sql(alterDefault(new AlterDefault(null, true))));
        assertEquals(List.of("alterDefault: only a sequence default (<sequence>.NEXTVAL) can be set on an existing column, not 'x'"),
                errors(alterDefault(new AlterDefault("'x'", null))));
        assertEquals(List.of("alterDefault: exactly one of newDefault or dropDefault is required"), errors(alterDefault(new AlterDefault("SEQ.NEXTVAL", true))));
    }

    @Test
    void aValueAndItsUnsetFlagExcludeEachOther() {
        // Every part here is missing or conflicting. An empty data type counts as missing,
        // AlterNullable(true, true) sets both choices, and a bare AlterColumnTagsConfig sets
        // neither.
        AlterSnowflakeStandardTableColumnStatement statement = new AlterSnowflakeStandardTableColumnStatement(null, null, null, "C", false,
                new AlterNullable(true, true), new AlterDataType(""), null, new AlterMaskingPolicyConfig("P", null, null, true),
                new AlterProjectionPolicyConfig(null, true, null), new AlterColumnCommentConfig(null, false), new AlterColumnTagsConfig());
        assertEquals(List.of("tableName is required",
                "alterColumnComment: exactly one of newComment or unsetComment is required",
                "alterMaskingPolicy: exactly one of newPolicyName or unsetPolicy is required",
                "alterProjectionPolicy: exactly one of newPolicyName or unsetPolicy is required",
                "alterColumnTags: setTags or unsetTags is required",
                "alterDataType.newDataType is required",
                "alterNullable: exactly one of setNotNull or dropNotNull is required"), errors(statement));
        // The dynamic-table statement applies the same rule that a comment cannot be both given
        // and unset.
        assertEquals(List.of("alterColumnComment: exactly one of newComment or unsetComment is required"),
                errors(new AlterSnowflakeDynamicTableColumnStatement(null, null, "DT", "C", false, new AlterColumnCommentConfig("c", true), null, null, null)));
    }
}
