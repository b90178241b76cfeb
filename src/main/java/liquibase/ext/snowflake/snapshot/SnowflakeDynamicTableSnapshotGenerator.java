/*
 * Builds Snowflake dynamic table snapshots in two stages. When the snapshot reaches a Schema,
 * addTo runs SHOW DYNAMIC TABLES and SHOW TABLES for it through CachedQueryUtil. It creates one
 * SnowflakeDynamicTable per dynamic-table row, fills it from that row and its parsed TEXT
 * definition, and adds retention and transient kind from the matching SHOW TABLES row before
 * attaching it to the schema. Later, snapshotObject takes each such table as its example and
 * updates it in place: it unwraps the clustering expression and runs three more queries for
 * parameters, policies and tags. Only Snowflake databases give this generator a priority other
 * than none.
 */
package liquibase.ext.snowflake.snapshot;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;
import com.datical.liquibase.ext.util.CachedQueryUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.ext.snowflake.structure.SnowflakeDynamicTable;
import liquibase.ext.snowflake.structure.SnowflakeTablePolicy;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.jvm.TableSnapshotGenerator;
import liquibase.statement.core.RawParameterizedSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Table;

import org.apache.commons.lang3.StringUtils;

public class SnowflakeDynamicTableSnapshotGenerator extends LicenseCheckingSnapshotGenerator {

    /**
     * Removes an optional LINEAR or HASH keyword and the outer parentheses from a clustering
     * expression. For example, "LINEAR(A, B)" yields group 1 "A, B". Because .* is greedy, "(F(A),
     * B)" yields "F(A), B".
     */
    private static final Pattern CLUSTER_BY_UNWRAP_PATTERN = Pattern.compile("^\\s*(?:LINEAR|HASH)?\\s*\\((.*)\\)\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Finds the first whitespace-delimited AS that is directly followed by SELECT and captures
     * everything from SELECT to the end of TEXT. DOTALL lets the captured query span several
     * lines.
     */
    private static final Pattern TEXT_AS_QUERY_PATTERN = Pattern.compile("\\s+AS\\s+(SELECT\\s+.+)$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Accepts INITIALIZE=ON_CREATE or ON_SCHEDULE, with or without single quotes and with any
     * case.
     */
    private static final Pattern TEXT_INITIALIZE_PATTERN = Pattern.compile("INITIALIZE\\s*=\\s*'?(ON_CREATE|ON_SCHEDULE)'?", Pattern.CASE_INSENSITIVE);
    /**
     * Matches one or more semicolons at the end, along with any whitespace after them.
     */
    private static final String TRAILING_SEMICOLONS_PATTERN = ";+\\s*$";

    public SnowflakeDynamicTableSnapshotGenerator() {
        // Declares SnowflakeDynamicTable as the produced type and Schema as the container type,
        // which is why addTo only acts on Schema objects.
        super(SnowflakeDynamicTable.class, new Class[]{Schema.class});
    }

    /**
     * Returns PRIORITY_NONE for any database other than Snowflake, so this generator is never
     * chosen elsewhere.
     */
    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (database instanceof SnowflakeDatabase) {
            return super.getPriority(objectType, database);
        }
        return PRIORITY_NONE;
    }

    /**
     * Replaces Liquibase's core TableSnapshotGenerator, so the core table logic does not run
     * beside this one.
     */
    @Override
    public Class<? extends SnapshotGenerator>[] replaces() {
        return new Class[]{TableSnapshotGenerator.class};
    }

    /**
     * Fills in the example that addTo created and returns that same object. Any other kind of
     * example causes InvalidExampleException.
     */
    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (example instanceof SnowflakeDynamicTable) {
            SnowflakeDynamicTable dynamicTable = (SnowflakeDynamicTable) example;

            String catalogName = dynamicTable.getSchema().getCatalogName();
            String schemaName = dynamicTable.getSchema().getName();
            String tableName = dynamicTable.getName();

            // The escaped three-part name serves two purposes: it is a bare identifier in SHOW
            // PARAMETERS and a quoted string literal inside the policy and tag table functions.
            String fullyQualifiedName = snapshot.getDatabase().escapeObjectName(catalogName, schemaName, tableName, Table.class);
            Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", snapshot.getDatabase());

            // CLUSTER_BY reaches this point already trimmed by createTableFromRow. When the unwrap
            // pattern does not match, the value stays as it is.
            String clusterBy = dynamicTable.getClusterBy();
            if (clusterBy != null) {
                Matcher clusterByMatcher = CLUSTER_BY_UNWRAP_PATTERN.matcher(clusterBy);
                if (clusterByMatcher.find()) {
                    dynamicTable.setClusterBy(clusterByMatcher.group(1).trim());
                }
            }

            enrichWithParameters(dynamicTable, fullyQualifiedName, executor);
            // The INFORMATION_SCHEMA table functions are addressed through the catalog, so the
            // catalog name is escaped on its own.
            String escapedCatalogName = snapshot.getDatabase().escapeObjectName(catalogName, Catalog.class);
            enrichWithPolicies(dynamicTable, escapedCatalogName, fullyQualifiedName, executor);
            enrichWithTags(dynamicTable, escapedCatalogName, fullyQualifiedName, executor);

            return example;
        }

        throw new InvalidExampleException("Could not process found example of " + example.getObjectTypeName() + " type");
    }

    /**
     * Reads the KEY/VALUE rows from SHOW PARAMETERS and keeps only two keys. A non-numeric
     * MAX_DATA_EXTENSION_TIME_IN_DAYS logs a warning and leaves the field unset. An empty
     * DEFAULT_DDL_COLLATION is skipped. Every other key is ignored.
     */
    protected void enrichWithParameters(SnowflakeDynamicTable dynamicTable, String fullyQualifiedName, Executor executor) throws DatabaseException {
        String parametersSql = String.format("SHOW PARAMETERS IN TABLE %s", fullyQualifiedName);
        List<Map<String, ?>> parametersRs = executor.queryForList(new RawParameterizedSqlStatement(parametersSql));

        for (Map<String, ?> paramRow : parametersRs) {
            String key = (String) paramRow.get("KEY");
            String value = (String) paramRow.get("VALUE");

            if ("MAX_DATA_EXTENSION_TIME_IN_DAYS".equals(key) && value != null) {
                try {
                    dynamicTable.setMaxDataExtensionTimeInDays(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    Scope.getCurrentScope().getLog(getClass()).warning("Invalid MAX_DATA_EXTENSION_TIME_IN_DAYS value: " + value, e);
                }
            } else if ("DEFAULT_DDL_COLLATION".equals(key) && value != null && !value.isEmpty()) {
                dynamicTable.setDefaultDdlCollation(value);
            }
        }
    }

    /**
     * Queries POLICY_REFERENCES for this table and hands one SnowflakeTablePolicy per recognised
     * row to setPolicy, in result order. Rows of any kind other than row access or aggregation are
     * skipped.
     */
    protected void enrichWithPolicies(SnowflakeDynamicTable dynamicTable, String catalogName, String fullyQualifiedName, Executor executor) throws DatabaseException {
        String policySql = String.format("SELECT POLICY_KIND, POLICY_NAME, POLICY_DB, POLICY_SCHEMA, REF_ARG_COLUMN_NAMES " +
                "FROM TABLE(%s.INFORMATION_SCHEMA.POLICY_REFERENCES(REF_ENTITY_NAME => '%s', REF_ENTITY_DOMAIN => 'TABLE'))",
                catalogName, fullyQualifiedName);
        List<Map<String, ?>> policyRs = executor.queryForList(new RawParameterizedSqlStatement(policySql));

        // Captures the text between the square brackets of REF_ARG_COLUMN_NAMES. For example, [
        // "A", "B" ] gives "A", "B" followed by a space. Each piece is trimmed after the split, so
        // surrounding whitespace does not matter.
        Pattern referencedColumnsPattern = Pattern.compile("\\[\\s*(.*)\\s*]");

        for (Map<String, ?> policyRow : policyRs) {
            String policyKindStr = (String) policyRow.get("POLICY_KIND");
            String policyName = (String) policyRow.get("POLICY_NAME");
            String policyDb = (String) policyRow.get("POLICY_DB");
            String policySchema = (String) policyRow.get("POLICY_SCHEMA");
            String referencedColumns = (String) policyRow.get("REF_ARG_COLUMN_NAMES");

            SnowflakeTablePolicy.PolicyKind policyKind = switch (policyKindStr) {
                case "ROW_ACCESS_POLICY" -> SnowflakeTablePolicy.PolicyKind.ROW_ACCESS_POLICY;
                case "AGGREGATION_POLICY" -> SnowflakeTablePolicy.PolicyKind.AGGREGATION_POLICY;
                default -> null;
            };

            if (policyKind == null) {
                continue;
            }

            SnowflakeTablePolicy policy = new SnowflakeTablePolicy(policyKind)
                    .setName(policyName)
                    .setCatalogName(policyDb)
                    .setSchemaName(policySchema);

            if (referencedColumns != null) {
                Matcher referencedColumnsMatcher = referencedColumnsPattern.matcher(referencedColumns);
                if (referencedColumnsMatcher.find()) {
                    String columnsStr = referencedColumnsMatcher.group(1);
                    if (columnsStr != null && !columnsStr.isBlank()) {
                        for (String col : columnsStr.split(",")) {
                            // Removes one double quote at each end after trimming, so "B" becomes
                            // B. Pieces that end up empty, such as the ones produced by [ , ], are
                            // not added.
                            String trimmedCol = col.trim().replaceAll("(^\")|(\"$)", "");
                            if (!trimmedCol.isEmpty()) {
                                policy.addColumn(trimmedCol);
                            }
                        }
                    }
                }
            }

            dynamicTable.setPolicy(policy);
        }
    }

    /**
     * Reads only table-level tag references. Each tag is stored under an unquoted three-part name,
     * so a row DB, SCH, COST_CENTER becomes the key DB.SCH.COST_CENTER.
     */
    protected void enrichWithTags(SnowflakeDynamicTable dynamicTable, String catalogName, String fullyQualifiedName, Executor executor) throws DatabaseException {
        String tagsSql = String.format("SELECT TAG_DATABASE, TAG_SCHEMA, TAG_NAME, TAG_VALUE FROM " +
                        "TABLE(%s.INFORMATION_SCHEMA.TAG_REFERENCES('%s', 'TABLE')) WHERE LEVEL = 'TABLE'",
                catalogName, fullyQualifiedName);
        List<Map<String, ?>> tagsRs = executor.queryForList(new RawParameterizedSqlStatement(tagsSql));

        for (Map<String, ?> tagsRow : tagsRs) {
            String tagDb = (String) tagsRow.get("TAG_DATABASE");
            String tagSchema = (String) tagsRow.get("TAG_SCHEMA");
            String tagName = (String) tagsRow.get("TAG_NAME");
            String tagValue = (String) tagsRow.get("TAG_VALUE");

            String fullyQualifiedTagName = String.format("%s.%s.%s", tagDb, tagSchema, tagName);
            dynamicTable.setTag(fullyQualifiedTagName, tagValue);
        }
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (foundObject instanceof Schema) {
            Schema schema = (Schema) foundObject;
            Database database = snapshot.getDatabase();
            // customize resolves the catalog and schema names for this database before they are
            // escaped into the SHOW statements.
            String schemaName = schema.toCatalogAndSchema().customize(database).getSchemaName();
            String catalogName = schema.toCatalogAndSchema().customize(database).getCatalogName();

            String sqlDynamic = String.format("SHOW DYNAMIC TABLES IN SCHEMA %s.%s", database.escapeObjectName(catalogName, Catalog.class), database.escapeObjectName(schemaName, Schema.class));
            List<Map<String, ?>> rsDynamic = CachedQueryUtil.queryIfNotCached(false, sqlDynamic, "SnowflakeDynamicTableSnapshotGenerator.allRows", snapshot);

            String sqlGeneric = String.format("SHOW TABLES IN SCHEMA %s.%s", database.escapeObjectName(catalogName, Catalog.class), database.escapeObjectName(schemaName, Schema.class));
            // The SHOW TABLES rows never create objects. They only enrich dynamic tables that were
            // already found, through enrichWithGenericAttributes.
            List<Map<String, ?>> rsGeneric = CachedQueryUtil.queryIfNotCached(false, sqlGeneric, "SnowflakeStandardTableSnapshotGenerator.allRows", snapshot);

            // Each SHOW DYNAMIC TABLES row becomes exactly one table on the schema. If the schema
            // has no dynamic tables, nothing is added.
            for (Map<String, ?> row : rsDynamic) {
                SnowflakeDynamicTable table = createTableFromRow(row, schema);
                enrichWithGenericAttributes(table, rsGeneric);
                schema.addDatabaseObject(table);
            }
        }
    }

    /**
     * COMMENT is copied untrimmed, so a blank comment is kept. The other text columns go through
     * trimToNull, so blank or missing values leave their fields unset.
     */
    protected SnowflakeDynamicTable createTableFromRow(Map<String, ?> row, Schema schema) {
        SnowflakeDynamicTable table = new SnowflakeDynamicTable();
        table.setName((String) row.get("NAME"));
        table.setSchema(schema);

        setIfNotNull(((String) row.get("COMMENT")), table::setComment);
        setIfNotNull(StringUtils.trimToNull((String) row.get("CLUSTER_BY")), table::setClusterBy);
        setIfNotNull(StringUtils.trimToNull((String) row.get("TARGET_LAG")), table::setTargetLag);
        setIfNotNull(StringUtils.trimToNull((String) row.get("WAREHOUSE")), table::setWarehouse);
        setIfNotNull(StringUtils.trimToNull((String) row.get("REFRESH_MODE")), table::setRefreshMode);
        // AUTOMATIC_CLUSTERING "on" in any case gives true, and any other non-blank value gives
        // false. A blank or missing value leaves the field unset.
        setIfNotNull(parseOnOff(row.get("AUTOMATIC_CLUSTERING")), table::setAutomaticClustering);

        String text = (String) row.get("TEXT");
        if (text != null) {
            Matcher queryMatcher = TEXT_AS_QUERY_PATTERN.matcher(text);
            if (queryMatcher.find()) {
                // For example, a TEXT ending in "AS SELECT id FROM src;;  " gives the query
                // "SELECT id FROM src".
                table.setQuery(queryMatcher.group(1).trim().replaceAll(TRAILING_SEMICOLONS_PATTERN, ""));
            }

            Matcher initializeMatcher = TEXT_INITIALIZE_PATTERN.matcher(text);
            if (initializeMatcher.find()) {
                // The value is upper-cased, so 'on_create' is stored as ON_CREATE.
                table.setInitialize(initializeMatcher.group(1).toUpperCase());
            }
        }

        return table;
    }

    /**
     * A null value skips the setter, so the field keeps whatever value it already had.
     */
    private <T> void setIfNotNull(T value, Consumer<T> setter) {
        if (value != null) {
            setter.accept(value);
        }
    }

    private Boolean parseOnOff(Object value) {
        if (value == null) {
            return null;
        }

        String strValue = StringUtils.trimToNull(value.toString());
        if (strValue == null) {
            return null;
        }

        return "ON".equalsIgnoreCase(strValue);
    }

    /**
     * Scans the SHOW TABLES rows for the first one flagged IS_DYNAMIC = Y whose NAME exactly
     * matches this table's name, including case. If no row matches, nothing changes.
     */
    private void enrichWithGenericAttributes(SnowflakeDynamicTable table, List<Map<String, ?>> rsGeneric) {
        Map<String, ?> genericRsTableRow = rsGeneric.stream()
            .filter(row -> "Y".equalsIgnoreCase((String) row.get("IS_DYNAMIC")) && table.getName().equals(row.get("NAME")))
            .findFirst()
            .orElse(null);

        if (genericRsTableRow != null) {
            // RETENTION_TIME may arrive as a number or as text, so parseInteger handles both
            // forms.
            setIfNotNull(parseInteger(genericRsTableRow.get("RETENTION_TIME")), table::setDataRetentionTimeInDays);

            // Only the TRANSIENT kind sets a value. Any other kind leaves the flag untouched and
            // never sets it to false.
            if ("TRANSIENT".equalsIgnoreCase((String) genericRsTableRow.get("KIND"))) {
                table.setIsTransient(true);
            }
        }
    }

    /**
     * Returns an Integer as it is and truncates any other Number through intValue, so Long 7 gives
     * 7 and 1.9 gives 1. Text is trimmed and parsed. Blank or unparseable text gives null.
     */
    private Integer parseInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        String strValue = StringUtils.trimToNull(value.toString());
        if (strValue == null) {
            return null;
        }

        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
