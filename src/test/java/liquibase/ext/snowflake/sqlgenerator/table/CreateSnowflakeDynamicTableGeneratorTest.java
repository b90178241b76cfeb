/*
 * Checks that a dynamic-table create statement renders to one expected SQL string and that its
 * validator returns the expected messages. The statement helper fills the target lag, warehouse
 * and query that validation demands besides the table name. The sql helper renders through
 * Render.sql. The expected strings fix the layout: the column and constraint list in parentheses,
 * then one property per line, then AS and the query on their own lines.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import liquibase.datatype.LiquibaseDataType;
import liquibase.ext.snowflake.sqlgenerator.Render;
import liquibase.ext.snowflake.statement.constraint.SnowflakeForeignKeyConstraint;
import liquibase.ext.snowflake.statement.constraint.SnowflakePrimaryKeyConstraint;
import liquibase.ext.snowflake.statement.constraint.SnowflakeUniqueConstraint;
import liquibase.ext.snowflake.statement.table.dynamic.CreateSnowflakeDynamicTableStatement;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.statement.ForeignKeyConstraint;
import liquibase.statement.NotNullConstraint;
import liquibase.statement.PrimaryKeyConstraint;
import liquibase.statement.UniqueConstraint;

import org.junit.jupiter.api.Test;

class CreateSnowflakeDynamicTableGeneratorTest {

    /**
     * Passes null catalog, schema and comment, so the rendered name is the bare table name. With
     * target lag, warehouse and query filled, statement("T", false) validates with an empty error
     * list, which the validation test relies on as its baseline.
     */
    private static CreateSnowflakeDynamicTableStatement statement(String tableName, boolean ifNotExists) {
        CreateSnowflakeDynamicTableStatement statement = new CreateSnowflakeDynamicTableStatement(null, null, tableName, null, ifNotExists);
        statement.setTargetLag("DOWNSTREAM");
        statement.setWarehouse("WH");
        statement.setQuery("SELECT 1 AS ID");
        return statement;
    }

    /**
     * Copies the single entry into an ArrayList, so the wrapper holds a growable list instead of
     * the fixed one List.of returns; the second argument labels the wrapper as tags.
     */
    private static MapWrapper tags(String key, String value) {
        return new MapWrapper(new ArrayList<>(List.of(new Entry(key, value))), "tags");
    }

    /**
     * Returns just the first string that Render.sql produces for the statement.
     */
    private String sql(CreateSnowflakeDynamicTableStatement statement) {
        return Render.sql(statement).get(0);
    }

    @Test
    void createsDynamicTableWithColumnsConstraintsTagsAndPolicies() {
        // Arguments are catalog, schema, table name, comment and ifNotExists. The comment's single
        // quotes come out doubled: Totals by 'customer' renders as 'Totals by ''customer'''.
        CreateSnowflakeDynamicTableStatement statement = new CreateSnowflakeDynamicTableStatement("DB", "APP", "ORDER_TOTALS", "Totals by 'customer'", false);
        statement.addColumn("ID", new LiquibaseDataType("NUMBER")).addColumn("NAME", new LiquibaseDataType("VARCHAR"));
        statement.getDefaultValues().put("ID", 0);
        // Column settings live in maps keyed by column name. For ID the parts render in the order
        // type, DEFAULT 0, NOT NULL, COMMENT 'Key'.
        statement.getNotNullColumns().put("ID", new NotNullConstraint());
        statement.getColumnRemarks().put("ID", "Key");
        statement.getColumnCollations().put("NAME", "en-ci");
        statement.getColumnMaskingPolicies().put("NAME", "MASK_NAME");
        // The USING list renders the masked column first and then this value, giving USING (NAME,
        // ID).
        statement.getColumnMaskingPolicyUsing().put("NAME", "ID");
        statement.getColumnProjectionPolicies().put("NAME", "PROJ");
        statement.getColumnTags().put("NAME", tags("PII", "yes"));
        // A named two-column key becomes a table-level CONSTRAINT clause, with RELY after the
        // column list.
        SnowflakePrimaryKeyConstraint primaryKey = new SnowflakePrimaryKeyConstraint();
        primaryKey.setConstraintName("PK_ORDER_TOTALS");
        primaryKey.getColumns().addAll(List.of("ID", "NAME"));
        primaryKey.setRely(true);
        statement.setPrimaryKeyConstraint(primaryKey);
        // Added out of name order: the SQL lists them by name.
        for (String name : List.of("UQ_NAME", "uq_id")) {
            SnowflakeUniqueConstraint unique = new SnowflakeUniqueConstraint();
            unique.setConstraintName(name);
            // Strips the three-character prefix: "UQ_NAME" gives NAME and "uq_id" gives ID. The
            // expected SQL puts uq_id before UQ_NAME, so the sort ignores case; a case-sensitive
            // sort would put the upper-case 'U' first.
            unique.getColumns().add(name.substring(3).toUpperCase());
            unique.setEnforced(false);
            statement.getUniqueConstraints().add(unique);
        }
        SnowflakeForeignKeyConstraint foreignKey = new SnowflakeForeignKeyConstraint();
        foreignKey.setForeignKeyName("FK_CUSTOMER");
        foreignKey.setColumn("ID");
        foreignKey.setReferencedTableName("CUSTOMERS");
        foreignKey.setReferencedColumnNames("ID");
        // Enforced false and rely false render as NOT ENFORCED NORELY after REFERENCES
        // CUSTOMERS(ID).
        foreignKey.setEnforced(false);
        foreignKey.setRely(false);
        statement.getForeignKeyConstraints().add(foreignKey);
        // Replace and transient together give CREATE OR REPLACE TRANSIENT DYNAMIC TABLE.
        // ifNotExists stays false, since both modes at once fail validation.
        statement.setReplaceIfExists(true);
        statement.setTransient(true);
        // The lag renders quoted as '1 minute', while DOWNSTREAM in the helper renders unquoted.
        statement.setTargetLag("1 minute");
        statement.setWarehouse("COMPUTE_WH");
        statement.setRefreshMode("INCREMENTAL");
        statement.setInitialize("ON_SCHEDULE");
        statement.setClusterBy("ID");
        // Zero still renders as DATA_RETENTION_TIME_IN_DAYS = 0, so zero is not treated as unset.
        statement.setDataRetentionTimeInDays(0);
        statement.setMaxDataExtensionTimeInDays(14);
        statement.setCopyGrants(true);
        statement.setRowAccessPolicyName("RAP");
        statement.setRowAccessPolicyOn("ID");
        statement.setAggregationPolicyName("AGG");
        statement.setAggregationPolicyEntityKey("NAME");
        // Table-level tags render as an indented multi-line WITH TAG block, unlike the inline
        // column tag above.
        statement.setTags(tags("COST_CENTER", "sales"));
        statement.setRequireUser(true);
        // The condition is wrapped in parentheses: IMMUTABLE WHERE (ID < 100).
        statement.setImmutableWhere("ID < 100");
        statement.setBackfillFrom("DB.APP.ORDER_TOTALS_SNAPSHOT");
        statement.setQuery("SELECT ID, NAME FROM ORDERS");

        assertEquals("CREATE OR REPLACE TRANSIENT DYNAMIC TABLE DB.APP.ORDER_TOTALS ("
                + "ID NUMBER DEFAULT 0 NOT NULL COMMENT 'Key', "
                + "NAME VARCHAR COLLATE 'en-ci' WITH MASKING POLICY MASK_NAME USING (NAME, ID) WITH PROJECTION POLICY PROJ WITH TAG (PII = 'yes'), "
                + "CONSTRAINT PK_ORDER_TOTALS PRIMARY KEY (ID, NAME) RELY, "
                + "CONSTRAINT uq_id UNIQUE (ID) NOT ENFORCED, CONSTRAINT UQ_NAME UNIQUE (NAME) NOT ENFORCED, "
                + "CONSTRAINT FK_CUSTOMER FOREIGN KEY (ID) REFERENCES CUSTOMERS(ID) NOT ENFORCED NORELY)\n"
                + "TARGET_LAG = '1 minute'\nWAREHOUSE = COMPUTE_WH\nREFRESH_MODE = INCREMENTAL\nINITIALIZE = ON_SCHEDULE\n"
                + "CLUSTER BY (ID)\nDATA_RETENTION_TIME_IN_DAYS = 0\nMAX_DATA_EXTENSION_TIME_IN_DAYS = 14\nCOPY GRANTS\n"
                + "COMMENT = 'Totals by ''customer'''\nWITH ROW ACCESS POLICY RAP ON (ID)\nWITH AGGREGATION POLICY AGG ENTITY KEY (NAME)\n"
                + "WITH TAG (\n        COST_CENTER = 'sales'\n    )\nREQUIRE USER\nIMMUTABLE WHERE (ID < 100)\n"
                + "BACKFILL FROM DB.APP.ORDER_TOTALS_SNAPSHOT\nAS\nSELECT ID, NAME FROM ORDERS", sql(statement));
    }

    @Test
    void writesSingleColumnKeysInlineAndPlainConstraintsWithoutProperties() {
        // ifNotExists true places IF NOT EXISTS after DYNAMIC TABLE.
        CreateSnowflakeDynamicTableStatement statement = statement("T", true);
        statement.addColumn("ID", new LiquibaseDataType("NUMBER")).addColumn("REF", null);
        // An untyped column gets no DEFAULT.
        statement.getDefaultValues().put("REF", "x");
        // An unnamed single-column primary key is appended to its column as ID NUMBER PRIMARY KEY.
        // The single-column unique key below still renders as a table-level UNIQUE (REF).
        PrimaryKeyConstraint primaryKey = new PrimaryKeyConstraint();
        primaryKey.getColumns().add("ID");
        statement.setPrimaryKeyConstraint(primaryKey);
        UniqueConstraint unique = new UniqueConstraint();
        unique.getColumns().add("REF");
        statement.getUniqueConstraints().add(unique);
        ForeignKeyConstraint foreignKey = new ForeignKeyConstraint();
        foreignKey.setColumn("REF");
        // The references string is written verbatim after REFERENCES.
        foreignKey.setReferences("OTHER(ID)");
        statement.getForeignKeyConstraints().add(foreignKey);
        // Plain constraints carry no CONSTRAINT name and no ENFORCED or RELY words.
        assertEquals("CREATE DYNAMIC TABLE IF NOT EXISTS T (ID NUMBER PRIMARY KEY, REF, UNIQUE (REF), FOREIGN KEY (REF) REFERENCES OTHER(ID))\n"
                + "TARGET_LAG = DOWNSTREAM\nWAREHOUSE = WH\nAS\nSELECT 1 AS ID", sql(statement));

        // Without columns the table takes them from the query.
        assertEquals("CREATE DYNAMIC TABLE T\nTARGET_LAG = DOWNSTREAM\nWAREHOUSE = WH\nAS\nSELECT 1 AS ID", sql(statement("T", false)));
    }

    @Test
    void validatesRequiredFieldsAndCreateModes() {
        // The helper's statement is the valid baseline that the failing cases differ from.
        assertEquals(List.of(), Render.errors(statement("T", false)));

        // An all-null statement yields four errors in a fixed order: table name, query, target
        // lag, warehouse.
        CreateSnowflakeDynamicTableStatement empty = new CreateSnowflakeDynamicTableStatement(null, null, null, null, false);
        assertEquals(List.of("tableName is required", "query is required", "targetLag is required", "warehouse is required"),
                Render.errors(empty));

        // The only difference from the valid baseline is both create modes being true, so exactly
        // one mode error is expected.
        CreateSnowflakeDynamicTableStatement bothModes = statement("T", true);
        bothModes.setReplaceIfExists(true);
        assertEquals(List.of("Only one of [replaceIfExists, ifNotExists] properties can be set to 'true'"),
                Render.errors(bothModes));
    }
}
