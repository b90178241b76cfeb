/*
 * Builds the columns of each Snowflake dynamic table during a snapshot, in place of the generic
 * column generator. For every SnowflakeDynamicTable, addTo runs DESCRIBE TABLE to get column
 * names, types, nullability, comments and collations. It then joins three more sources by column
 * name: masking and projection policies from POLICY_REFERENCES, ordinal positions from
 * INFORMATION_SCHEMA.COLUMNS, and column tags. Tags are queried only when GET_DDL shows WITH TAG
 * inside the column list. The policy, column-order and DDL queries go through CachedQueryUtil
 * under keys on the snapshot. snapshotObject returns the column unchanged because addTo has
 * already filled it.
 */
package liquibase.ext.snowflake.snapshot;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;
import com.datical.liquibase.ext.util.CachedQueryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.ext.snowflake.structure.SnowflakeDynamicTable;
import liquibase.ext.snowflake.structure.SnowflakeDynamicTableColumn;
import liquibase.ext.snowflake.util.SnowflakeDataTypeParser;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.jvm.ColumnSnapshotGenerator;
import liquibase.statement.core.RawParameterizedSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.DataType;
import liquibase.structure.core.Table;

import org.apache.commons.lang3.StringUtils;

public class SnowflakeDynamicTableColumnSnapshotGenerator extends LicenseCheckingSnapshotGenerator {

    /**
     * Group 1 is the parenthesised column list after the table name. The greedy (.+) with DOTALL
     * runs to the last closing parenthesis that is directly followed by TARGET_LAG, WAREHOUSE or
     * AS SELECT. Example: "CREATE DYNAMIC TABLE t(a INT WITH TAG (k='1')) TARGET_LAG = ..." gives
     * a INT WITH TAG (k='1').
     */
    private static final Pattern COLUMN_DEFINITIONS_PATTERN = Pattern.compile(
            "CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:TRANSIENT\\s+)?DYNAMIC\\s+TABLE\\s+\\S+.*?\\s*\\((.+)\\)(?=\\s*TARGET_LAG|\\s*WAREHOUSE|\\s*AS\\s+SELECT)",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE
    );

    /**
     * The word boundary keeps this from matching inside a longer word; whitespace before the
     * opening parenthesis is optional.
     */
    private static final Pattern COLUMN_TAG_PATTERN = Pattern.compile("\\bWITH\\s+TAG\\s*\\(", Pattern.CASE_INSENSITIVE);



    /**
     * Dynamic tables are the container type, so addTo receives each SnowflakeDynamicTable found.
     */
    public SnowflakeDynamicTableColumnSnapshotGenerator() {
        super(SnowflakeDynamicTableColumn.class, new Class[] {
                SnowflakeDynamicTable.class
        });
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        // One above the default priority
        if (database instanceof SnowflakeDatabase) {
            // One above the base priority, so on Snowflake this generator outranks others of the
            // base priority for the same type.
            return super.getPriority(objectType, database) + 1;
        }
        return PRIORITY_NONE;
    }

    @Override
    public Class<? extends SnapshotGenerator>[] replaces() {
        // Declares the generic ColumnSnapshotGenerator as replaced by this one.
        return new Class[] { ColumnSnapshotGenerator.class };
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot)
            throws DatabaseException, InvalidExampleException {

        if (example instanceof SnowflakeDynamicTableColumn) {
            // Columns are fully built in addTo, so the example is returned as it is.
            return example;
        }

        throw new InvalidExampleException("Could not process found example of " + example.getObjectTypeName() + " type");
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot)
            throws DatabaseException, InvalidExampleException {

        if (foundObject instanceof SnowflakeDynamicTable) {
            SnowflakeDynamicTable table = (SnowflakeDynamicTable) foundObject;

            Database database = snapshot.getDatabase();

            String catalogName = table.getSchema().getCatalogName();
            String schemaName = table.getSchema().getName();
            String tableName = table.getName();
            // The escaped three-part name is used in every query below and as the prefix of the
            // per-table cache keys.
            String fullyQualifiedName = database.escapeObjectName(catalogName, schemaName, tableName, Table.class);

            // Query for column information
            String describeSql = String.format("DESCRIBE TABLE %s", fullyQualifiedName);
            Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
            // Goes straight to the executor with no cache, so it runs once for each table.
            List<Map<String, ?>> columnsRs = executor.queryForList(new RawParameterizedSqlStatement(describeSql));

            // Query for policy information
            String policyCacheKey = fullyQualifiedName + ".policies";
            String policySql = String.format("SELECT * FROM TABLE(INFORMATION_SCHEMA.POLICY_REFERENCES(REF_ENTITY_NAME => '%s', REF_ENTITY_DOMAIN => 'TABLE'))", fullyQualifiedName);
            List<Map<String, ?>> policyRs = CachedQueryUtil.queryIfNotCached(false, policySql, policyCacheKey, snapshot);

            // Cached per database and schema, so one query serves every dynamic table in that schema.
            String columnOrderCacheKey = catalogName + "." + schemaName + ".columnOrder";
            // Rows come back sorted by table and position; the column loop below picks its own row
            // by table and column name.
            String columnOrderSql = String.format("SELECT * FROM %s.INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = '%s' ORDER BY TABLE_NAME, ORDINAL_POSITION;",
                    database.escapeObjectName(catalogName, Catalog.class), schemaName);
            List<Map<String, ?>> columnOrderRs = CachedQueryUtil.queryIfNotCached(false, columnOrderSql, columnOrderCacheKey, snapshot);

            // Query for column tags if dynamic table has WITH TAG in DDL
            Map<String, Map<String, String>> columnTagsMap = fetchColumnTagsIfPresent(fullyQualifiedName, catalogName, snapshot, database);

            // Process each column
            for (Map<String, ?> row : columnsRs) {
                SnowflakeDynamicTableColumn column = createColumnFromRow(row, table);

                // Enrich column with policy information
                enrichColumnWithPolicies(column, policyRs);

                // Add tag information if available
                Map<String, String> columnTags = columnTagsMap.get(column.getName());
                // Columns without tags are left without a tag map.
                if (columnTags != null && !columnTags.isEmpty()) {
                    column.setTags(columnTags);
                }

                // add ordinal position to the column's attributes
                Long currentColumnOrdinal = columnOrderRs.stream()
                        .filter(columnRow -> columnRow.get("TABLE_NAME").equals(column.getTable().getName()) &&
                                columnRow.get("COLUMN_NAME").equals(column.getName()))
                        .map(columnRow -> (Long)columnRow.get("ORDINAL_POSITION"))
                        .findFirst()
                        .orElse(null);
                // A column is matched on exact, case-sensitive table and column names. If nothing
                // matches, the order attribute stays unset; otherwise the Long position is stored
                // as an int.
                if (currentColumnOrdinal != null) {
                    column.setAttribute("order", currentColumnOrdinal.intValue());
                }

                // Columns are added in the row order of DESCRIBE TABLE.
                table.addColumn(column);
            }
        }
    }

    /**
     * Returns a map from column name to a map of fully qualified tag name to tag value. It returns
     * an empty map at any of four early exits: no DDL row, a null DDL, no column list found in the
     * DDL, or no WITH TAG in that list. Only after all four checks pass is
     * TAG_REFERENCES_ALL_COLUMNS queried.
     */
    private Map<String, Map<String, String>> fetchColumnTagsIfPresent(String fullyQualifiedName, String catalogName, DatabaseSnapshot snapshot, Database database) throws DatabaseException {
        String ddlSql = String.format("SELECT GET_DDL('DYNAMIC_TABLE', '%s')", fullyQualifiedName);

        String ddlCacheKey = fullyQualifiedName + ".ddl";
        List<Map<String, ?>> ddlRs = CachedQueryUtil.queryIfNotCached(false, ddlSql, ddlCacheKey, snapshot);


        if (ddlRs.isEmpty()) {
            return new HashMap<>();
        }

        // Reads the result under a key made from the SQL without "SELECT " and upper-cased.
        // Example: for name db.s.t the key is GET_DDL('DYNAMIC_TABLE', 'DB.S.T').
        String tableDdl = (String)ddlRs.get(0).get(ddlSql.replace("SELECT ", "").toUpperCase());
        if (tableDdl == null) {
            return new HashMap<>();
        }
        Matcher columnDefsMatcher = COLUMN_DEFINITIONS_PATTERN.matcher(tableDdl);
        if (!columnDefsMatcher.find()) {
            return new HashMap<>();
        }
        String columnDefinitions = columnDefsMatcher.group(1);

        // The search covers only the captured column list, so a WITH TAG elsewhere in the DDL does
        // not start the tag query.
        Matcher tagMatcher = COLUMN_TAG_PATTERN.matcher(columnDefinitions);
        if (!tagMatcher.find()) {
            return new HashMap<>();
        }

        String tagsSql = String.format("SELECT TAG_DATABASE, TAG_SCHEMA, TAG_NAME, TAG_VALUE, COLUMN_NAME FROM TABLE(%s.INFORMATION_SCHEMA.TAG_REFERENCES_ALL_COLUMNS('%s', 'TABLE')) WHERE LEVEL = 'COLUMN'",
                database.escapeObjectName(catalogName, Catalog.class), fullyQualifiedName);

        Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
        // Not cached; runs once for each tagged table.
        List<Map<String, ?>> tagsRs = executor.queryForList(new RawParameterizedSqlStatement(tagsSql));

        Map<String, Map<String, String>> columnTagsMap = new HashMap<>();
        for (Map<String, ?> tagRow : tagsRs) {
            String columnName = (String)tagRow.get("COLUMN_NAME");
            String tagDb = (String)tagRow.get("TAG_DATABASE");
            String tagSchema = (String)tagRow.get("TAG_SCHEMA");
            String tagName = (String)tagRow.get("TAG_NAME");
            String tagValue = (String)tagRow.get("TAG_VALUE");

            // Rows without a column name are skipped. A column with several tags gathers them in
            // one inner map, and a repeated tag name keeps the last value.
            if (columnName != null) {
                // Example: database D, schema S, tag T give "D.S.T"; a null part is written as
                // "null" by String.format.
                String fullyQualifiedTagName = String.format("%s.%s.%s", tagDb, tagSchema, tagName);
                columnTagsMap.computeIfAbsent(columnName, k -> new HashMap<>()).put(fullyQualifiedTagName, tagValue);
            }
        }
        return columnTagsMap;
    }

    private SnowflakeDynamicTableColumn createColumnFromRow(Map<String, ?> row, SnowflakeDynamicTable table)
            throws DatabaseException {

        SnowflakeDynamicTableColumn column = new SnowflakeDynamicTableColumn();
        column.setName((String)row.get("NAME"));
        column.setTable(table);

        // Parse data type using existing infrastructure
        String typeString = (String)row.get("TYPE");
        // When the parser returns null, the column is left without a type.
        DataType dataType = SnowflakeDataTypeParser.parse(typeString);

        if (dataType != null) {
            column.setType(dataType);
        }

        // Nullable only when the NULL? value is Y in any case; a null or any other value gives
        // false.
        column.setNullable("Y".equalsIgnoreCase((String)row.get("NULL?")));
        column.setRemarks(StringUtils.trimToNull((String)row.get("COMMENT")));
        column.setCollation(StringUtils.trimToNull((String)row.get("COLLATION")));

        return column;
    }

    /**
     * Scans every policy row for the table and matches REF_COLUMN_NAME to the column name,
     * ignoring case. A masking policy sets the policy name and, when argument columns exist, the
     * USING list. A projection policy sets only its name, and other kinds are ignored. A later
     * matching row of the same kind overwrites an earlier one.
     */
    private void enrichColumnWithPolicies(SnowflakeDynamicTableColumn column, List<Map<String, ?>> policyRs) {
        String columnName = column.getName();

        for (Map<String, ?> policyRow : policyRs) {
            // Process policies for this column
            String policyKind = (String)policyRow.get("POLICY_KIND");
            String refColumnName = (String)policyRow.get("REF_COLUMN_NAME");

            if (refColumnName != null && refColumnName.equalsIgnoreCase(columnName)) {
                String policyName = (String)policyRow.get("POLICY_NAME");
                String policyDb = (String)policyRow.get("POLICY_DB");
                String policySchema = (String)policyRow.get("POLICY_SCHEMA");

                String fullyQualifiedPolicyName = String.format("%s.%s.%s",
                        policyDb, policySchema, policyName);

                switch (policyKind) {
                    case "MASKING_POLICY":
                        column.setMaskingPolicy(fullyQualifiedPolicyName);

                        // Parse REF_ARG_COLUMN_NAMES for using clause
                        // Format: [\"ARG1\", \"ARG2\"] or [ARG1, ARG2] -> "ARG1, ARG2"
                        String refArgColumnNames = (String)policyRow.get("REF_ARG_COLUMN_NAMES");
                        String usingClause = parseRefArgColumnNames(refArgColumnNames);
                        if (usingClause != null) {
                            column.setMaskingPolicyUsing(usingClause);
                        }
                        break;
                    case "PROJECTION_POLICY":
                        column.setProjectionPolicy(fullyQualifiedPolicyName);
                        break;
                }
            }
        }
    }



    /**
     * Parses REF_ARG_COLUMN_NAMES from the database and converts it to a clean column list.
     *
     * Input formats:
     * - [\"ETL_FILE_NAME\", \"ETL_FILE_ROW_NUMBER\", \"ETL_GATHERED_AT\"]
     * - [ETL_FILE_NAME, ETL_FILE_ROW_NUMBER]
     * - [] (empty case)
     *
     * Output format:
     * - "ETL_FILE_NAME, ETL_FILE_ROW_NUMBER, ETL_GATHERED_AT"
     * - null (for empty array or null input)
     */
    private String parseRefArgColumnNames(String refArgColumnNames) {
        if (refArgColumnNames == null || refArgColumnNames.isBlank()) {
            return null;
        }

        // Remove outer brackets
        String trimmed = refArgColumnNames.trim();

        // At most one bracket is removed from each end, and only if present, so a list without
        // brackets passes through.
        if (trimmed.startsWith("[")) {trimmed = trimmed.substring(1);} // remove [
        if (trimmed.endsWith("]")) {trimmed = trimmed.substring(0, trimmed.length() - 1);} // remove ]
        trimmed=trimmed.trim();

        if (trimmed.isEmpty()) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        // Split by comma and process each column name
        String[] parts = trimmed.split(",");
        // Each part is trimmed and loses one pair of surrounding double quotes. Example: ["A",
        // "B"] gives parts "A" and "B", then A and B, joined as A, B.
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // Remove surrounding double quotes
            if ((part.startsWith("\"") && part.endsWith("\""))) {
                part = part.substring(1, part.length() - 1);
            }
            // Empty parts, such as from "" or from two commas in a row, are skipped so no stray
            // separators appear.
            if (!part.isEmpty()) {
                if (result.length() > 0) {result.append(", ");}
                result.append(part);
            }
        }

        // Null when every part turned out empty.
        return result.length() > 0 ? result.toString() : null;
    }
}
