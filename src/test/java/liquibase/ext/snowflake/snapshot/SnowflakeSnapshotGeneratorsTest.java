/*
 * Drives each Snowflake snapshot generator against catalog rows registered on a SnowflakeDatabase
 * by query fragment, then compares the resulting objects as attribute strings. Most tests first
 * run addTo on a schema or table to list objects or columns. They then register further rows and
 * call snapshotObject on a listed object to fill in parameters, policies, tags and contacts. The
 * helpers build rows from column-value pairs, place objects in DB.S1 and flatten serializable
 * fields into comparable text. The last test loads the registered generators and checks that those
 * behind the licence check claim no positive priority.
 */
package liquibase.ext.snowflake.snapshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import liquibase.database.AbstractJdbcDatabase;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.ext.snowflake.structure.FileFormat;
import liquibase.ext.snowflake.structure.SnowflakeDynamicTable;
import liquibase.ext.snowflake.structure.SnowflakeStage;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeView;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.JdbcDatabaseSnapshot;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import org.junit.jupiter.api.Test;

/**
 * Each generator snapshots schema DB.S1 of the Snowflake stand-in from the catalog rows put in,
 * starting behind the licence check, which always refuses here.
 */
class SnowflakeSnapshotGeneratorsTest {

    /**
     * JUnit Jupiter makes a new test instance per test method by default, so each test starts with
     * its own database and its own registered rows.
     */
    private final SnowflakeDatabase database = new SnowflakeDatabase();
    /**
     * All generator calls in a test share this snapshot, which carries the database the generators
     * query.
     */
    private final JdbcDatabaseSnapshot snapshot = new JdbcDatabaseSnapshot(database);
    /**
     * Catalog DB and schema S1 give the DB.S1 prefix that appears in most registered query
     * fragments.
     */
    private final Schema schema = new Schema("DB", "S1");

    /**
     * Registers the rows, in the given order, under a query fragment; called with no rows, it
     * gives that fragment an empty result. The assertions rely on the generators' SQL containing
     * each fragment.
     */
    @SafeVarargs
    private void rows(String queryFragment, Map<String, Object>... rows) {
        // The explicit type argument turns the Map<String, Object> varargs into a List<Map<String,
        // ?>>; List.of throws NullPointerException if any row is null.
        database.putRows(queryFragment, List.<Map<String, ?>>of(rows));
    }

    /**
     * A catalog row from column-value pairs.
     */
    private static Map<String, Object> row(Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        // Pairs are read two at a time, so row("NAME", "ORDERS", "KIND", "TRANSIENT") gives
        // {NAME=ORDERS, KIND=TRANSIENT}. An odd count throws ArrayIndexOutOfBoundsException, a
        // non-String key throws ClassCastException, and a repeated column keeps its later value.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Names the object and puts it in DB.S1, so generators address it as DB.S1.<name>; the same
     * object is returned so it can be declared in one line.
     */
    private <T extends AbstractDatabaseObject> T inSchema(T object, String name) {
        object.setName(name);
        object.setSchema(schema);
        return object;
    }

    /**
     * The object's attributes in name order.
     */
    private static String attributes(Object object) {
        // The cast throws ClassCastException for anything that is not a DatabaseObject. Each field
        // becomes field=value, and the pairs are joined by a comma and a space, giving strings
        // like name=ORDERS, schema=S1.
        DatabaseObject databaseObject = (DatabaseObject) object;
        return databaseObject.getSerializableFields().stream()
                .map(field -> field + "=" + databaseObject.getSerializableFieldValue(field))
                .collect(Collectors.joining(", "));
    }

    private static List<String> attributesOf(List<?> objects) {
        // Keeps the input order, so list assertions also check the order in which the generator
        // added the objects.
        return objects.stream().map(SnowflakeSnapshotGeneratorsTest::attributes).toList();
    }

    private static List<String> columnsOf(DatabaseObject object) {
        // If the columns attribute is null, attributesOf throws NullPointerException on the stream
        // call.
        return attributesOf((List<?>) object.getSerializableFieldValue("columns"));
    }

    @Test
    void standardTablesWithParametersPoliciesTagsAndContacts() throws Exception {
        // Three rows for DB.S1: ORDERS with full settings, ITEMS with a non-numeric retention
        // time, and DAILY flagged IS_DYNAMIC, which the expected list shows this generator leaves
        // out.
        rows("SHOW TABLES IN SCHEMA DB.S1",
                row("NAME", "ORDERS", "COMMENT", "orders", "CLUSTER_BY", "LINEAR(REGION, TO_DATE(AT))", "RETENTION_TIME", "7",
                        "AUTOMATIC_CLUSTERING", "ON", "CHANGE_TRACKING", "OFF", "IS_EXTERNAL", "N", "KIND", "TRANSIENT"),
                // An unparseable retention time leaves it unset.
                row("NAME", "ITEMS", "RETENTION_TIME", "seven", "SEARCH_OPTIMIZATION", "ON", "ENABLE_SCHEMA_EVOLUTION", "YES",
                        "KIND", "TEMPORARY"),
                row("NAME", "DAILY", "IS_DYNAMIC", "Y"));
        // DB.S2 gets its own listing, so the second addTo has rows of its own.
        rows("SHOW TABLES IN SCHEMA DB.S2", row("NAME", "ARCHIVE"));
        // Registered with no rows, so any query containing SHOW IMPORTED KEYS gets an empty
        // result.
        rows("SHOW IMPORTED KEYS");
        SnowflakeStandardTableSnapshotGenerator generator = new SnowflakeStandardTableSnapshotGenerator();
        generator.addTo(schema, snapshot);
        Schema otherSchema = new Schema("DB", "S2");
        generator.addTo(otherSchema, snapshot);

        List<SnowflakeStandardTable> tables = schema.getDatabaseObjects(SnowflakeStandardTable.class);
        // For ORDERS, the flags map to booleans: AUTOMATIC_CLUSTERING ON gives true,
        // CHANGE_TRACKING OFF gives false and IS_EXTERNAL N gives false. KIND TRANSIENT gives
        // isTransient=true with temporary=false, and RETENTION_TIME "7" gives 7. ITEMS gets
        // temporary=true from KIND TEMPORARY and true from both YES and ON.
        assertEquals(List.of("automaticClustering=true, changeTracking=false, clusterBy=LINEAR(REGION, TO_DATE(AT)), comment=orders,"
                        + " isExternal=false, isTransient=true, name=ORDERS, retentionTime=7, schema=S1, temporary=false",
                "enableSchemaEvolution=true, isTransient=false, name=ITEMS, schema=S1, searchOptimization=true, temporary=true"),
                attributesOf(tables));
        // The rows of one schema, cached under the generator's key, do not answer for another.
        assertEquals("[ARCHIVE]", otherSchema.getDatabaseObjects(SnowflakeStandardTable.class).toString());

        // Second step: rows for the per-table queries that snapshotObject issues for ORDERS. They
        // are registered only after the listing has run.
        rows("SHOW PARAMETERS IN TABLE DB.S1.ORDERS", row("KEY", "MAX_DATA_EXTENSION_TIME_IN_DAYS", "VALUE", "14"),
                row("KEY", "DEFAULT_DDL_COLLATION", "VALUE", "en-ci"), row("KEY", "DATA_RETENTION_TIME_IN_DAYS", "VALUE", "7"));
        // Of the two policy rows, only the row access policy appears in the result. Its
        // REF_ARG_COLUMN_NAMES text [ "REGION", AT ] becomes columns [REGION, AT], with brackets,
        // quotes and spaces dropped.
        rows("INFORMATION_SCHEMA.POLICY_REFERENCES(REF_ENTITY_NAME => 'DB.S1.ORDERS'",
                row("POLICY_KIND", "ROW_ACCESS_POLICY", "POLICY_NAME", "BY_REGION", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P",
                        "REF_ARG_COLUMN_NAMES", "[ \"REGION\", AT ]"),
                row("POLICY_KIND", "MASKING_POLICY", "POLICY_NAME", "MASK", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P"));
        rows("INFORMATION_SCHEMA.TAG_REFERENCES('DB.S1.ORDERS', 'TABLE')",
                row("TAG_DATABASE", "DB", "TAG_SCHEMA", "TAGS", "TAG_NAME", "COST_CENTER", "TAG_VALUE", "sales"));
        // A non-empty result for the ACCOUNT_USAGE.CONTACTS query; with it, the expected outcome
        // has contacts filled in and contactsState=KNOWN.
        rows("ACCOUNT_USAGE.CONTACTS LIMIT 1", row("1", 1));
        // PURPOSE becomes the key, and the contact's database, schema and name are joined with
        // dots, giving STEWARD=DB.ADMIN.DATA_TEAM.
        rows("SNOWFLAKE.CORE.GET_CONTACTS('DB.S1.ORDERS', 'TABLE')",
                row("PURPOSE", "STEWARD", "CONTACT_DATABASE", "DB", "CONTACT_SCHEMA", "ADMIN", "CONTACT_NAME", "DATA_TEAM"));
        SnowflakeStandardTable orders = tables.get(0);
        // snapshotObject fills in the listed object and returns that same instance.
        assertSame(orders, generator.snapshotObject(orders, snapshot));
        // After the snapshot, clusterBy loses its LINEAR( ) wrapper and
        // MAX_DATA_EXTENSION_TIME_IN_DAYS "14" becomes 14. The tag key is
        // TAG_DATABASE.TAG_SCHEMA.TAG_NAME, and DATA_RETENTION_TIME_IN_DAYS adds no attribute
        // beyond retentionTime=7.
        assertEquals("automaticClustering=true, changeTracking=false, clusterBy=REGION, TO_DATE(AT), comment=orders,"
                + " contacts={STEWARD=DB.ADMIN.DATA_TEAM}, contactsState=KNOWN, defaultDdlCollation=en-ci, isExternal=false,"
                + " isTransient=true, maxDataExtensionTimeInDays=14, name=ORDERS, policies={ROW_ACCESS_POLICY=SnowflakeTablePolicy("
                + "kind=ROW_ACCESS_POLICY, name=BY_REGION, catalogName=SEC, schemaName=P, columns=[REGION, AT])}, retentionTime=7,"
                + " schema=S1, tags={DB.TAGS.COST_CENTER=sales}, temporary=false", attributes(orders));

        // A database name that needs quoting is quoted where it names INFORMATION_SCHEMA too.
        SnowflakeStandardTable sales = new SnowflakeStandardTable();
        sales.setName("SALES");
        sales.setSchema(new Schema("my db", "S1"));
        rows("SHOW PARAMETERS IN TABLE \"my db\".S1.SALES");
        rows("TABLE(\"my db\".INFORMATION_SCHEMA.POLICY_REFERENCES(");
        // Only the tag query returns a row, so the tags assertion below passes only if the quoted
        // INFORMATION_SCHEMA fragment was matched.
        rows("TABLE(\"my db\".INFORMATION_SCHEMA.TAG_REFERENCES(",
                row("TAG_DATABASE", "DB", "TAG_SCHEMA", "TAGS", "TAG_NAME", "COST_CENTER", "TAG_VALUE", "east"));
        rows("GET_CONTACTS('\"my db\".S1.SALES'");
        generator.snapshotObject(sales, snapshot);
        assertEquals("{DB.TAGS.COST_CENTER=east}", String.valueOf(sales.getSerializableFieldValue("tags")));
    }

    @Test
    void standardTableColumnsWithIdentityPoliciesOrderAndTags() throws Exception {
        // The table is placed in DB.S1 without being listed first; addTo on it then lists its
        // columns.
        SnowflakeStandardTable orders = inSchema(new SnowflakeStandardTable(), "ORDERS");
        // ID's IDENTITY START 1 INCREMENT 1 NOORDER default becomes autoIncrement with start 1,
        // increment 1 and order NOORDER, not a defaultValue. NULL? N gives nullable=false and
        // UNIQUE KEY Y gives unique=true.
        rows("DESCRIBE TABLE DB.S1.ORDERS",
                row("NAME", "ID", "TYPE", "NUMBER(38,0)", "NULL?", "N", "DEFAULT", "IDENTITY START 1 INCREMENT 1 NOORDER",
                        "UNIQUE KEY", "Y", "COMMENT", "key"),
                // A blank comment is no comment.
                row("NAME", "REGION", "TYPE", "VARCHAR(10)", "NULL?", "Y", "DEFAULT", "'EU'", "COLLATION", "en-ci", "COMMENT", " "),
                row("NAME", "TOTAL", "TYPE", "NUMBER(10,2)", "NULL?", "Y", "EXPRESSION", "PRICE * 2"));
        // The masking row for REGION keeps its argument columns as the text ID, TOTAL. The
        // projection row names its column in lower case (id) yet lands on ID. The row access row
        // has no REF_COLUMN_NAME and sets no column attribute.
        rows("POLICY_REFERENCES(REF_ENTITY_NAME => 'DB.S1.ORDERS'",
                row("POLICY_KIND", "MASKING_POLICY", "REF_COLUMN_NAME", "REGION", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P",
                        "POLICY_NAME", "MASK", "REF_ARG_COLUMN_NAMES", "[\"ID\", \"TOTAL\"]"),
                row("POLICY_KIND", "PROJECTION_POLICY", "REF_COLUMN_NAME", "id", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P",
                        "POLICY_NAME", "PROJ"),
                row("POLICY_KIND", "ROW_ACCESS_POLICY", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P", "POLICY_NAME", "RAP"));
        // Ordinal positions cover the whole schema; the ITEMS row is not used for ORDERS, and the
        // ORDERS rows give order 1, 2 and 3.
        rows("INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'S1'",
                row("TABLE_NAME", "ITEMS", "COLUMN_NAME", "ID", "ORDINAL_POSITION", 1L),
                row("TABLE_NAME", "ORDERS", "COLUMN_NAME", "ID", "ORDINAL_POSITION", 1L),
                row("TABLE_NAME", "ORDERS", "COLUMN_NAME", "REGION", "ORDINAL_POSITION", 2L),
                row("TABLE_NAME", "ORDERS", "COLUMN_NAME", "TOTAL", "ORDINAL_POSITION", 3L));
        // The DDL row's single column is named after the GET_DDL expression itself; the text tags
        // ID with DB.TAGS.PII='no'.
        rows("SELECT GET_DDL('TABLE', 'DB.S1.ORDERS')", row("GET_DDL('TABLE', 'DB.S1.ORDERS')", """
                create or replace TABLE ORDERS (
                \tID NUMBER(38,0) NOT NULL autoincrement start 1 increment 1 noorder WITH TAG (DB.TAGS.PII='no'),
                \tREGION VARCHAR(10)
                );"""));
        // The column tag row for ID; in the result only ID carries tags {DB.TAGS.PII=no}.
        rows("TAG_REFERENCES_ALL_COLUMNS('DB.S1.ORDERS', 'TABLE')",
                row("COLUMN_NAME", "ID", "TAG_DATABASE", "DB", "TAG_SCHEMA", "TAGS", "TAG_NAME", "PII", "TAG_VALUE", "no"));
        new SnowflakeStandardTableColumnSnapshotGenerator().addTo(orders, snapshot);

        // TOTAL's EXPRESSION becomes computed=true with PRICE * 2 as its defaultValue, while
        // REGION's quoted 'EU' default is kept with its quotes.
        assertEquals(List.of("autoIncrement=true, autoIncrementIncrement=1, autoIncrementOrder=NOORDER, autoIncrementStart=1,"
                        + " name=ID, nullable=false, order=1, projectionPolicy=SEC.P.PROJ, remarks=key, table=ORDERS,"
                        + " tags={DB.TAGS.PII=no}, type=NUMBER(38,0), unique=true",
                "collation=en-ci, defaultValue='EU', maskingPolicy=SEC.P.MASK, maskingPolicyUsing=ID, TOTAL, name=REGION,"
                        + " nullable=true, order=2, table=ORDERS, type=VARCHAR(10)",
                "computed=true, defaultValue=PRICE * 2, name=TOTAL, nullable=true, order=3, table=ORDERS, type=NUMBER(10,2)"),
                columnsOf(orders));
    }

    @Test
    void primaryKeysOfStandardTables() throws Exception {
        SnowflakeStandardTable orders = inSchema(new SnowflakeStandardTable(), "ORDERS");
        SnowflakeStandardTable items = inSchema(new SnowflakeStandardTable(), "ITEMS");
        // An empty comment is no comment.
        rows("SHOW PRIMARY KEYS IN SCHEMA DB.S1",
                row("TABLE_NAME", "ORDERS", "CONSTRAINT_NAME", "PK_ORDERS", "COLUMN_NAME", "REGION", "KEY_SEQUENCE", 2L,
                        "RELY", "TRUE", "COMMENT", ""),
                row("TABLE_NAME", "ORDERS", "CONSTRAINT_NAME", "PK_ORDERS", "COLUMN_NAME", "ID", "KEY_SEQUENCE", 1L,
                        "RELY", "TRUE", "COMMENT", ""),
                row("TABLE_NAME", "ITEMS", "CONSTRAINT_NAME", "PK_ITEMS", "COLUMN_NAME", "SKU", "KEY_SEQUENCE", 1,
                        "RELY", "false", "COMMENT", "by sku"));
        // ORDERS's rows arrive with KEY_SEQUENCE 2 before 1, and ITEMS uses an Integer sequence
        // rather than a Long. The expected columns [ID, REGION] show the columns are ordered by
        // sequence.
        SnowflakePrimaryKeySnapshotGenerator generator = new SnowflakePrimaryKeySnapshotGenerator();
        generator.addTo(orders, snapshot);
        // Both tables share one generator and the same SHOW PRIMARY KEYS rows; each addTo takes
        // only the rows for its own table.
        generator.addTo(items, snapshot);

        // RELY "TRUE" and "false" both become booleans regardless of case, and the empty comment
        // on ORDERS is left out.
        assertEquals(List.of("columns=[ID, REGION], name=PK_ORDERS, rely=true, table=ORDERS",
                        "columns=[SKU], comment=by sku, name=PK_ITEMS, rely=false, table=ITEMS"),
                attributesOf(List.of(orders.getPrimaryKey(), items.getPrimaryKey())));
        // getColumnNames joins the key's columns with a comma and a space, in sequence order.
        assertEquals("ID, REGION", orders.getPrimaryKey().getColumnNames());
    }

    @Test
    void foreignKeysOfAStandardTableOverOneOrSeveralColumns() throws Exception {
        SnowflakeStandardTable items = inSchema(new SnowflakeStandardTable(), "ITEMS");
        // Four rows: FK_ORDER spans two columns given in reverse sequence, FK_PRODUCT points to
        // another database and schema, and FK_CUSTOMER belongs to ORDERS.
        rows("SHOW IMPORTED KEYS IN SCHEMA DB.S1",
                row("FK_NAME", "FK_ORDER", "FK_TABLE_NAME", "ITEMS", "FK_COLUMN_NAME", "ORDER_REGION", "KEY_SEQUENCE", 2L,
                        "PK_DATABASE_NAME", "DB", "PK_SCHEMA_NAME", "S1", "PK_TABLE_NAME", "ORDERS", "PK_COLUMN_NAME", "REGION"),
                row("FK_NAME", "FK_ORDER", "FK_TABLE_NAME", "ITEMS", "FK_COLUMN_NAME", "ORDER_ID", "KEY_SEQUENCE", 1L,
                        "PK_DATABASE_NAME", "DB", "PK_SCHEMA_NAME", "S1", "PK_TABLE_NAME", "ORDERS", "PK_COLUMN_NAME", "ID"),
                row("FK_NAME", "FK_PRODUCT", "FK_TABLE_NAME", "ITEMS", "FK_COLUMN_NAME", "SKU", "KEY_SEQUENCE", 1L,
                        "PK_DATABASE_NAME", "CATALOG", "PK_SCHEMA_NAME", "PUBLIC", "PK_TABLE_NAME", "PRODUCTS", "PK_COLUMN_NAME", "SKU"),
                row("FK_NAME", "FK_CUSTOMER", "FK_TABLE_NAME", "ORDERS", "FK_COLUMN_NAME", "CUSTOMER_ID", "KEY_SEQUENCE", 1L,
                        "PK_DATABASE_NAME", "DB", "PK_SCHEMA_NAME", "S1", "PK_TABLE_NAME", "CUSTOMERS", "PK_COLUMN_NAME", "ID"));
        SnowflakeForeignKeySnapshotGenerator generator = new SnowflakeForeignKeySnapshotGenerator();
        generator.addTo(items, snapshot);

        // Only ITEMS's keys are added. The FK_ORDER columns are paired by KEY_SEQUENCE, so
        // ORDER_ID pairs with ID and ORDER_REGION pairs with REGION.
        assertEquals(List.of("foreignKeyColumns=[ORDER_ID, ORDER_REGION], foreignKeyTable=ITEMS, name=FK_ORDER,"
                        + " primaryKeyColumns=[ID, REGION], primaryKeyDatabase=DB, primaryKeySchema=S1, primaryKeyTable=ORDERS",
                "foreignKeyColumns=[SKU], foreignKeyTable=ITEMS, name=FK_PRODUCT, primaryKeyColumns=[SKU],"
                        + " primaryKeyDatabase=CATALOG, primaryKeySchema=PUBLIC, primaryKeyTable=PRODUCTS"),
                attributesOf(items.getForeignKeys()));
        // Passing the table itself as the example to snapshotObject is rejected with
        // InvalidExampleException.
        assertThrows(InvalidExampleException.class, () -> generator.snapshotObject(items, snapshot));
    }

    @Test
    void dynamicTablesWithTheirQueryRetentionParametersPoliciesAndTags() throws Exception {
        // DAILY's TEXT is a full CREATE statement ending in ;; and HOURLY's is a single line. The
        // query is the text after as with trailing semicolons dropped, and initialize = on_create
        // is read as ON_CREATE.
        rows("SHOW DYNAMIC TABLES IN SCHEMA DB.S1",
                row("NAME", "DAILY", "COMMENT", "", "CLUSTER_BY", "LINEAR(DAY)", "TARGET_LAG", "1 hour", "WAREHOUSE", "WH",
                        "REFRESH_MODE", "INCREMENTAL", "AUTOMATIC_CLUSTERING", "OFF", "TEXT", """
                        create or replace dynamic table DAILY
                          target_lag = '1 hour' refresh_mode = INCREMENTAL initialize = on_create warehouse = WH
                          as SELECT day, count(*) FROM ORDERS group by day;;"""),
                row("NAME", "HOURLY", "TARGET_LAG", "DOWNSTREAM", "WAREHOUSE", "WH",
                        "TEXT", "create dynamic table HOURLY target_lag = DOWNSTREAM warehouse = WH as select * from DAILY"));
        // SHOW TABLES supplies what the dynamic listing lacks: DAILY's RETENTION_TIME 3 becomes
        // dataRetentionTimeInDays=3 and KIND TRANSIENT becomes isTransient=true. ORDERS, which is
        // not dynamic, adds nothing.
        rows("SHOW TABLES IN SCHEMA DB.S1", row("NAME", "ORDERS", "RETENTION_TIME", "1"),
                row("NAME", "DAILY", "IS_DYNAMIC", "Y", "RETENTION_TIME", "3", "KIND", "TRANSIENT"));
        SnowflakeDynamicTableSnapshotGenerator generator = new SnowflakeDynamicTableSnapshotGenerator();
        generator.addTo(schema, snapshot);

        List<SnowflakeDynamicTable> tables = schema.getDatabaseObjects(SnowflakeDynamicTable.class);
        // DAILY's empty COMMENT stays as comment=, and HOURLY, with no REFRESH_MODE or clustering
        // columns, gets neither attribute.
        assertEquals(List.of("automaticClustering=false, clusterBy=LINEAR(DAY), comment=, dataRetentionTimeInDays=3,"
                        + " initialize=ON_CREATE, isTransient=true, name=DAILY, query=SELECT day, count(*) FROM ORDERS group by day,"
                        + " refreshMode=INCREMENTAL, schema=S1, targetLag=1 hour, warehouse=WH",
                "name=HOURLY, query=select * from DAILY, schema=S1, targetLag=DOWNSTREAM, warehouse=WH"),
                attributesOf(tables));

        // An unparseable number of days is left unset.
        rows("SHOW PARAMETERS IN TABLE DB.S1.DAILY", row("KEY", "MAX_DATA_EXTENSION_TIME_IN_DAYS", "VALUE", "fourteen"),
                row("KEY", "DEFAULT_DDL_COLLATION", "VALUE", "en"));
        // Only the aggregation policy appears in the result, and its [] argument list gives
        // columns=[]; the join policy row is not kept.
        rows("DB.INFORMATION_SCHEMA.POLICY_REFERENCES(REF_ENTITY_NAME => 'DB.S1.DAILY'",
                row("POLICY_KIND", "AGGREGATION_POLICY", "POLICY_NAME", "AGG", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P",
                        "REF_ARG_COLUMN_NAMES", "[]"),
                row("POLICY_KIND", "JOIN_POLICY", "POLICY_NAME", "JOINS", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P"));
        rows("DB.INFORMATION_SCHEMA.TAG_REFERENCES('DB.S1.DAILY', 'TABLE')",
                row("TAG_DATABASE", "DB", "TAG_SCHEMA", "TAGS", "TAG_NAME", "TIER", "TAG_VALUE", "gold"));
        SnowflakeDynamicTable daily = tables.get(0);
        // As with standard tables, the snapshot returns the listed instance and strips LINEAR( )
        // from clusterBy, leaving DAY.
        assertSame(daily, generator.snapshotObject(daily, snapshot));
        assertEquals("automaticClustering=false, clusterBy=DAY, comment=, dataRetentionTimeInDays=3, defaultDdlCollation=en,"
                + " initialize=ON_CREATE, isTransient=true, name=DAILY, policies={AGGREGATION_POLICY=SnowflakeTablePolicy("
                + "kind=AGGREGATION_POLICY, name=AGG, catalogName=SEC, schemaName=P, columns=[])}, query=SELECT day, count(*)"
                + " FROM ORDERS group by day, refreshMode=INCREMENTAL, schema=S1, tags={DB.TAGS.TIER=gold}, targetLag=1 hour,"
                + " warehouse=WH", attributes(daily));
    }

    @Test
    void dynamicTableColumnsWithPoliciesOrderAndTags() throws Exception {
        // The table is placed in DB.S1 without being listed first; addTo on it lists its columns.
        SnowflakeDynamicTable daily = inSchema(new SnowflakeDynamicTable(), "DAILY");
        // NULL? y gives nullable=true, so the flag is read without regard to case; N gives
        // nullable=false, and an empty COLLATION sets no collation.
        rows("DESCRIBE TABLE DB.S1.DAILY",
                // A blank comment is no comment.
                row("NAME", "DAY", "TYPE", "DATE", "NULL?", "y", "COMMENT", "  "),
                row("NAME", "N", "TYPE", "NUMBER(18,0)", "NULL?", "N", "COMMENT", "count", "COLLATION", ""));
        // The masking row's empty argument list leaves maskingPolicyUsing unset, unlike the
        // standard table case with [ID, TOTAL].
        rows("POLICY_REFERENCES(REF_ENTITY_NAME => 'DB.S1.DAILY'",
                row("POLICY_KIND", "MASKING_POLICY", "REF_COLUMN_NAME", "DAY", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P",
                        "POLICY_NAME", "MASK", "REF_ARG_COLUMN_NAMES", "[]"),
                row("POLICY_KIND", "PROJECTION_POLICY", "REF_COLUMN_NAME", "N", "POLICY_DB", "SEC", "POLICY_SCHEMA", "P",
                        "POLICY_NAME", "PROJ"));
        rows("INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'S1'",
                row("TABLE_NAME", "DAILY", "COLUMN_NAME", "DAY", "ORDINAL_POSITION", 1L),
                row("TABLE_NAME", "DAILY", "COLUMN_NAME", "N", "ORDINAL_POSITION", 2L));
        // The dynamic table DDL lists columns without types; the expected types match the DESCRIBE
        // TABLE rows instead.
        rows("SELECT GET_DDL('DYNAMIC_TABLE', 'DB.S1.DAILY')", row("GET_DDL('DYNAMIC_TABLE', 'DB.S1.DAILY')", """
                create or replace dynamic table DAILY (
                \tDAY,
                \tN COMMENT 'count' WITH TAG (DB.TAGS.PII='no')
                ) target_lag = '1 hour' warehouse = WH
                 as SELECT day, count(*) AS n FROM ORDERS group by day;"""));
        // Only N is tagged, so DAY ends with no tags attribute.
        rows("TAG_REFERENCES_ALL_COLUMNS('DB.S1.DAILY', 'TABLE')",
                row("COLUMN_NAME", "N", "TAG_DATABASE", "DB", "TAG_SCHEMA", "TAGS", "TAG_NAME", "PII", "TAG_VALUE", "no"));
        new SnowflakeDynamicTableColumnSnapshotGenerator().addTo(daily, snapshot);

        assertEquals(List.of("maskingPolicy=SEC.P.MASK, name=DAY, nullable=true, order=1, table=DAILY, type=DATE",
                "name=N, nullable=false, order=2, projectionPolicy=SEC.P.PROJ, remarks=count, table=DAILY,"
                        + " tags={DB.TAGS.PII=no}, type=NUMBER(18,0)"),
                columnsOf(daily));
    }

    @Test
    void viewsWithTheirDefinitionAndRowAccessPolicy() throws Exception {
        // V_ORDERS is CREATE OR REPLACE SECURE with a column list, V_ITEMS is IF NOT EXISTS with a
        // qualified name and a WITH query, and MV_ORDERS is materialized. The expected list has no
        // MV_ORDERS.
        rows("SHOW VIEWS IN SCHEMA DB.S1",
                // A blank comment is no comment.
                row("NAME", "V_ORDERS", "COMMENT", "  ", "IS_SECURE", "true",
                        "TEXT", "create or replace secure view V_ORDERS (ID COMMENT 'as listed') as select id from ORDERS;"),
                row("NAME", "V_ITEMS", "IS_SECURE", "false",
                        "TEXT", "CREATE VIEW IF NOT EXISTS DB.S1.V_ITEMS AS WITH x AS (SELECT 1) SELECT * FROM x"),
                // AS at the end of a name is not the AS before the query.
                row("NAME", "AREAS", "IS_SECURE", "false", "TEXT", "CREATE VIEW AREAS (ID) AS SELECT 1"),
                row("NAME", "MV_ORDERS", "IS_MATERIALIZED", "true"));
        // The row access policy for V_ORDERS; its [ "ID" ] argument becomes
        // rowAccessPolicyColumns=[ID].
        rows("REF_ENTITY_NAME => 'DB.S1.V_ORDERS'",
                row("POLICY_DB", "SEC", "POLICY_SCHEMA", "P", "POLICY_NAME", "BY_REGION", "REF_ARG_COLUMN_NAMES", "[ \"ID\" ]"));
        // An empty result for any query filtered to the VIEW domain.
        rows("REF_ENTITY_DOMAIN => 'VIEW'");
        SnowflakeViewSnapshotGenerator generator = new SnowflakeViewSnapshotGenerator();
        generator.addTo(schema, snapshot);

        List<SnowflakeView> views = schema.getDatabaseObjects(SnowflakeView.class);
        // definition is the text after the AS that starts the query, so V_ORDERS loses its column
        // list and the comment inside it. replaceIfExists and ifNotExists follow the OR REPLACE
        // and IF NOT EXISTS clauses, and IS_SECURE "true" gives secure=true.
        assertEquals(List.of("definition=select id from ORDERS, ifNotExists=false, name=V_ORDERS, replaceIfExists=true,"
                        + " rowAccessPolicy=SEC.P.BY_REGION, rowAccessPolicyColumns=[ID], schema=S1, secure=true",
                "definition=WITH x AS (SELECT 1) SELECT * FROM x, ifNotExists=true, name=V_ITEMS, replaceIfExists=false,"
                        + " schema=S1, secure=false",
                "definition=SELECT 1, ifNotExists=false, name=AREAS, replaceIfExists=false, schema=S1, secure=false"),
                attributesOf(views));
        // For a view, snapshotObject also returns the instance that was already listed.
        assertSame(views.get(0), generator.snapshotObject(views.get(0), snapshot));

        // An anonymous JDBC database that is not a SnowflakeDatabase, used to see the generator
        // step aside.
        AbstractJdbcDatabase otherDatabase = new AbstractJdbcDatabase() {
            @Override
            protected Set<String> getReservedWords() {
                return Set.of();
            }
        };
        // On a snapshot of that database the generator returns null and claims PRIORITY_NONE for
        // views.
        assertNull(generator.snapshotObject(views.get(0), new JdbcDatabaseSnapshot(otherDatabase)));
        assertEquals(SnapshotGenerator.PRIORITY_NONE, generator.getPriority(SnowflakeView.class, otherDatabase));
    }

    @Test
    void viewColumnsFromTheJdbcMetadataRenumbered() throws Exception {
        SnowflakeView view = inSchema(new SnowflakeView(), "V_ORDERS");
        // Positions 2, 5 and 9 are renumbered 1, 2 and 3 in that order. NULLABLE 0 gives false and
        // both 1 and 2 give true, and the trailing space in "ID " is trimmed.
        rows("SHOW COLUMNS IN TABLE DB.S1.V_ORDERS",
                row("COLUMN_NAME", "ID ", "ORDINAL_POSITION", 2, "NULLABLE", 0, "TYPE_NAME", "NUMBER", "DATA_TYPE", Types.DECIMAL,
                        "COLUMN_SIZE", 38, "DECIMAL_DIGITS", 0),
                row("COLUMN_NAME", "REGION", "ORDINAL_POSITION", 5, "NULLABLE", 1, "TYPE_NAME", "VARCHAR", "DATA_TYPE", Types.VARCHAR,
                        "COLUMN_SIZE", 10, "REMARKS", "region''s code", "COLUMN_DEF", " 'EU' "),
                row("COLUMN_NAME", "NOTE", "ORDINAL_POSITION", 9, "NULLABLE", 2, "TYPE_NAME", "VARCHAR", "DATA_TYPE", Types.VARCHAR,
                        "COLUMN_DEF", "NULL"));
        SnowflakeViewColumnSnapshotGenerator generator = new SnowflakeViewColumnSnapshotGenerator();
        // addTo lists the view's columns from the SHOW COLUMNS rows.
        generator.addTo(view, snapshot);

        // TYPE_NAME is combined with COLUMN_SIZE and DECIMAL_DIGITS, so NUMBER 38,0 gives
        // NUMBER(38,0), VARCHAR 10 gives VARCHAR(10), and VARCHAR without a size stays VARCHAR.
        // The default ' 'EU' ' is trimmed and unquoted to EU, the doubled quote in the remarks
        // becomes one, and a NULL default leaves none.
        assertEquals(List.of("name=ID, nullable=false, order=1, type=NUMBER(38,0), view=V_ORDERS",
                "defaultValue=EU, name=REGION, nullable=true, order=2, remarks=region's code, type=VARCHAR(10), view=V_ORDERS",
                "name=NOTE, nullable=true, order=3, type=VARCHAR, view=V_ORDERS"),
                columnsOf(view));
        // As with foreign keys, the view itself is refused as the example for snapshotObject.
        assertThrows(InvalidExampleException.class, () -> generator.snapshotObject(view, snapshot));
    }

    /**
     * A DESCRIBE STAGE row: the parent group, the property name, its set value and its default
     * value.
     */
    private static Map<String, Object> stageProperty(String parent, String property, String value, String defaultValue) {
        return row("PARENT_PROPERTY", parent, "PROPERTY", property, "PROPERTY_VALUE", value, "PROPERTY_DEFAULT", defaultValue);
    }

    @Test
    void stagesWithTheirLocationDirectoryFileFormatAndTags() throws Exception {
        // LANDING is external with a URL, a storage integration and a directory; UPLOADS is
        // internal with no directory.
        rows("SHOW STAGES IN SCHEMA DB.S1",
                // A blank comment is no comment.
                row("NAME", "LANDING", "TYPE", "EXTERNAL", "URL", "s3://bucket/landing/", "HAS_CREDENTIALS", "N",
                        "HAS_ENCRYPTION_KEY", "Y", "STORAGE_INTEGRATION", "S3_INT", "CLOUD", "AWS", "DIRECTORY_ENABLED", "Y",
                        "COMMENT", " "),
                row("NAME", "UPLOADS", "TYPE", "INTERNAL", "DIRECTORY_ENABLED", "N", "COMMENT", "user uploads"));
        StageSnapshotGenerator generator = new StageSnapshotGenerator();
        generator.addTo(schema, snapshot);

        List<SnowflakeStage> stages = schema.getDatabaseObjects(SnowflakeStage.class);
        // stageType comes from CLOUD for the external stage and from TYPE for the internal one.
        // HAS_CREDENTIALS N and HAS_ENCRYPTION_KEY Y give false and true. DIRECTORY_ENABLED Y
        // gives directory params with only enable set, while N gives none.
        assertEquals(List.of("directoryTableParams=SnowflakeStage.DirectoryTableParams(enable=true, autoRefresh=null,"
                        + " refreshOnCreate=null, notificationIntegration=null), name=LANDING, schema=S1,"
                        + " stageParams=SnowflakeStage.StageParams(url=s3://bucket/landing/, storageIntegration=S3_INT, endpoint=null,"
                        + " hasCredentials=false, hasEncryptionKey=true, awsKeyId=null, awsRole=null, awsAccessPointArn=null),"
                        + " stageType=AWS",
                "comment=user uploads, name=UPLOADS, schema=S1, stageType=INTERNAL"),
                attributesOf(stages));

        // Describe rows for LANDING. The STAGE_LOCATION URL, with its brackets and quotes removed,
        // replaces the listed URL by the v2 path, and STAGE_CREDENTIALS AWS_ROLE fills awsRole.
        rows("DESCRIBE STAGE DB.S1.LANDING",
                stageProperty("STAGE_FILE_FORMAT", "TYPE", "CSV", "CSV"),
                stageProperty("STAGE_FILE_FORMAT", "FIELD_DELIMITER", ";", ","),
                stageProperty("STAGE_FILE_FORMAT", "SKIP_HEADER", "0", "0"),
                stageProperty("STAGE_FILE_FORMAT", "NULL_IF", "[NULL, -]", "[]"),
                stageProperty("STAGE_LOCATION", "URL", "[\"s3://bucket/landing/v2/\"]", ""),
                stageProperty("STAGE_CREDENTIALS", "AWS_ROLE", "arn:aws:iam::1:role/load", ""),
                stageProperty("DIRECTORY", "ENABLE", "true", "false"),
                stageProperty("DIRECTORY", "AUTO_REFRESH", "true", "false"),
                stageProperty("DIRECTORY", "REFRESH_ON_CREATE", "true", "true"));
        // The stage tag query passes 'STAGE' as the object domain.
        rows("DB.INFORMATION_SCHEMA.TAG_REFERENCES('DB.S1.LANDING', 'STAGE')",
                row("TAG_DATABASE", "DB", "TAG_SCHEMA", "TAGS", "TAG_NAME", "OWNER", "TAG_VALUE", "ingest"));
        SnowflakeStage landing = stages.get(0);
        assertSame(landing, generator.snapshotObject(landing, snapshot));
        // AUTO_REFRESH true differs from its default false and is set, while REFRESH_ON_CREATE
        // equals its default and stays null. In the file format, TYPE becomes fileFormatType,
        // SKIP_HEADER matches its default and drops out, and NULL_IF [NULL, -] becomes NULL, -
        // without brackets.
        assertEquals("directoryTableParams=SnowflakeStage.DirectoryTableParams(enable=true, autoRefresh=true,"
                + " refreshOnCreate=null, notificationIntegration=null), innerFileFormat=SnowflakeStage.InnerFileFormat(name=null,"
                + " fileFormatType=CSV, formatTypeOptions={FIELD_DELIMITER=;, NULL_IF=NULL, -}), name=LANDING, schema=S1,"
                + " stageParams=SnowflakeStage.StageParams(url=s3://bucket/landing/v2/, storageIntegration=S3_INT, endpoint=null,"
                + " hasCredentials=false, hasEncryptionKey=true, awsKeyId=null, awsRole=arn:aws:iam::1:role/load,"
                + " awsAccessPointArn=null), stageType=AWS, tags={DB.TAGS.OWNER=ingest}", attributes(landing));
    }

    /**
     * A DESCRIBE FILE FORMAT row, which has no parent property.
     */
    private static Map<String, Object> formatProperty(String property, String value, String defaultValue) {
        return row("PROPERTY", property, "PROPERTY_VALUE", value, "PROPERTY_DEFAULT", defaultValue);
    }

    @Test
    void fileFormatsKeepOnlyTheOptionsThatDifferFromTheDefaults() throws Exception {
        // FORMAT_OPTIONS is a JSON object; from it the listing keeps only NULL_IF, as the first
        // expected list shows.
        rows("SHOW FILE FORMATS IN SCHEMA DB.S1",
                // A blank comment is no comment.
                row("NAME", "CSV_SEMI", "TYPE", "CSV", "COMMENT", "  ",
                        "FORMAT_OPTIONS", "{\"TYPE\":\"CSV\",\"FIELD_DELIMITER\":\";\",\"NULL_IF\":[\"NULL\"]}"),
                row("NAME", "CSV_PLAIN", "TYPE", "CSV", "COMMENT", "plain",
                        "FORMAT_OPTIONS", "{\"TYPE\":\"CSV\",\"NULL_IF\":[\"it's\",\"\\\"\"]}"),
                row("NAME", "JSON_RAW", "TYPE", "JSON", "FORMAT_OPTIONS", "{\"TYPE\":\"JSON\",\"NULL_IF\":[]}"));
        FileFormatSnapshotGenerator generator = new FileFormatSnapshotGenerator();
        generator.addTo(schema, snapshot);

        List<FileFormat> fileFormats = schema.getDatabaseObjects(FileFormat.class);
        // NULL_IF entries are put in single quotes and joined with commas, a ' or " inside is
        // escaped with a backslash, and an empty array gives an empty value.
        assertEquals(List.of("fileFormatType=CSV, formatTypeOptions={NULL_IF='NULL'}, name=CSV_SEMI, schema=S1",
                "comment=plain, fileFormatType=CSV, formatTypeOptions={NULL_IF='it\\'s','\\\"'}, name=CSV_PLAIN, schema=S1",
                "fileFormatType=JSON, formatTypeOptions={NULL_IF=}, name=JSON_RAW, schema=S1"),
                attributesOf(fileFormats));

        // For CSV_SEMI the describe rows replace the listed options: FIELD_DELIMITER ; differs
        // from its default , and is kept, while SKIP_HEADER and NULL_IF equal their defaults and
        // drop out.
        rows("DESCRIBE FILE FORMAT DB.S1.CSV_SEMI", formatProperty("FIELD_DELIMITER", ";", ","),
                formatProperty("SKIP_HEADER", "0", "0"), formatProperty("NULL_IF", "[NULL]", "[NULL]"));
        rows("DESCRIBE FILE FORMAT DB.S1.JSON_RAW", formatProperty("NULL_IF", "[]", "[]"),
                formatProperty("STRIP_OUTER_ARRAY", "false", "false"));
        assertSame(fileFormats.get(0), generator.snapshotObject(fileFormats.get(0), snapshot));
        // All of JSON_RAW's describe rows equal their defaults, so it ends with no
        // formatTypeOptions at all.
        generator.snapshotObject(fileFormats.get(2), snapshot);
        assertEquals("fileFormatType=CSV, formatTypeOptions={FIELD_DELIMITER=;}, name=CSV_SEMI, schema=S1",
                attributes(fileFormats.get(0)));
        assertEquals("fileFormatType=JSON, name=JSON_RAW, schema=S1", attributes(fileFormats.get(2)));
    }

    @Test
    void everyRegisteredGeneratorBehindTheLicenceCheckDeclines() {
        // The set comparison below requires the simple names of the registered generators to be
        // exactly these ten.
        List<SnapshotGenerator> generators = ServiceLoader.load(SnapshotGenerator.class).stream()
                .map(ServiceLoader.Provider::get).toList();
        assertEquals(Set.of("SnowflakeStandardTableSnapshotGenerator", "SnowflakeStandardTableColumnSnapshotGenerator",
                        "SnowflakePrimaryKeySnapshotGenerator", "SnowflakeForeignKeySnapshotGenerator",
                        "SnowflakeDynamicTableSnapshotGenerator", "SnowflakeDynamicTableColumnSnapshotGenerator",
                        "SnowflakeViewSnapshotGenerator", "SnowflakeViewColumnSnapshotGenerator", "StageSnapshotGenerator",
                        "FileFormatSnapshotGenerator"),
                generators.stream().map(generator -> generator.getClass().getSimpleName()).collect(Collectors.toSet()));
        // Nine of the ten extend the licence-checking base; the other is left out of the priority
        // loop.
        List<SnapshotGenerator> licensed = generators.stream()
                .filter(LicenseCheckingSnapshotGenerator.class::isInstance).toList();
        assertEquals(9, licensed.size());
        for (SnapshotGenerator generator : licensed) {
            for (Class<? extends DatabaseObject> type : generator.addsTo()) {
                // For every type each licensed generator adds to, the priority on this database is
                // zero or below; the failure message names the generator.
                assertTrue(generator.getPriority(type, database) <= 0, generator.getClass().getSimpleName());
            }
        }
        // Even asked for its own type on a SnowflakeDatabase, the standard table generator answers
        // PRIORITY_NONE.
        assertEquals(SnapshotGenerator.PRIORITY_NONE,
                new SnowflakeStandardTableSnapshotGenerator().getPriority(SnowflakeStandardTable.class, database));
    }
}
