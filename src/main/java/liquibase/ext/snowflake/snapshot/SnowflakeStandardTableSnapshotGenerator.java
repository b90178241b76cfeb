/*
 * Builds Snowflake standard tables for a snapshot, on Snowflake databases only, in place of the
 * core table generator. addTo runs SHOW TABLES for each schema found, skips rows flagged as
 * dynamic, Iceberg, hybrid or event tables, and adds a SnowflakeStandardTable built from each
 * remaining row to the schema. It also runs SHOW IMPORTED KEYS for the schema but only stores that
 * result in the query cache. snapshotObject later fills in each table with a separate query for
 * each of parameters, policies, tags and contacts, all on the same jdbc executor, and unwraps the
 * clustering expression.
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
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeTablePolicy;
import liquibase.ext.snowflake.util.AccountUsageContactsGate;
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

public class SnowflakeStandardTableSnapshotGenerator extends LicenseCheckingSnapshotGenerator {

    /**
     * Group 1 is the text inside the outermost parentheses, with an optional leading LINEAR or
     * HASH keyword dropped. For example, "LINEAR(a, b)" gives "a, b". Because the match is greedy
     * and anchored, "(a, (b))" gives "a, (b)". A value without surrounding parentheses does not
     * match and is left unchanged.
     */
    private static final Pattern CLUSTER_BY_UNWRAP_PATTERN = Pattern.compile("^\\s*(?:LINEAR|HASH)?\\s*\\((.*)\\)\\s*$", Pattern.CASE_INSENSITIVE);

    public SnowflakeStandardTableSnapshotGenerator() {
        // Declares SnowflakeStandardTable as the produced type and Schema as the container whose
        // found instances are passed to addTo.
        super(SnowflakeStandardTable.class, new Class[]{Schema.class});
    }


    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        // Other databases get PRIORITY_NONE, so this generator is never selected for them.
        if (database instanceof SnowflakeDatabase) {
            return super.getPriority(objectType, database);
        } else {
            return PRIORITY_NONE;
        }
    }

    @Override
    public Class<? extends SnapshotGenerator>[] replaces() {
        return new Class[]{TableSnapshotGenerator.class};
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        // The example's schema must be set, because getSchema() is dereferenced directly. Tables
        // built by createTableFromRow always have it.
        if (example instanceof SnowflakeStandardTable standardTable) {
            String catalogName = standardTable.getSchema().getCatalogName();
            String schemaName = standardTable.getSchema().getName();
            String tableName = standardTable.getName();
            // The escaped name is used as an identifier in SHOW PARAMETERS and inside
            // single-quoted string arguments in the policy, tag and contacts queries.
            String fullyQualifiedName = snapshot.getDatabase().escapeObjectName(catalogName, schemaName, tableName, Table.class);
            Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", snapshot.getDatabase());

            enrichWithParameters(standardTable, fullyQualifiedName, executor);

            String clusterBy = standardTable.getClusterBy();
            if (clusterBy != null) {
                Matcher clusterByMatcher = CLUSTER_BY_UNWRAP_PATTERN.matcher(clusterBy);
                // This runs after enrichWithParameters and rewrites the CLUSTER_BY text copied
                // from SHOW TABLES into its bare column list.
                if (clusterByMatcher.find()) {
                    standardTable.setClusterBy(clusterByMatcher.group(1).trim());
                }
            }

            // The policy and tag queries name the database's INFORMATION_SCHEMA, so its name is escaped too.
            String escapedCatalogName = snapshot.getDatabase().escapeObjectName(catalogName, Catalog.class);
            // Policies and tags are read on every call. Contacts depend on the reachability check
            // below.
            enrichWithPolicies(standardTable, escapedCatalogName, fullyQualifiedName, executor);

            enrichWithTags(standardTable, escapedCatalogName, fullyQualifiedName, executor);

            // Contacts only when the ACCOUNT_USAGE.CONTACTS view is reachable; otherwise leave contactsState UNKNOWN.
            if (AccountUsageContactsGate.isReachable(snapshot.getDatabase())) {
                // The state is set to KNOWN before the contacts query runs.
                standardTable.setContactsState("KNOWN");
                enrichWithContacts(standardTable, fullyQualifiedName, executor);
            } else {
                standardTable.setContactsState("UNKNOWN");
            }

            return example;
        }
        throw new InvalidExampleException("Could not process found example of " + example.getObjectTypeName() + " type");
    }

    /**
     * Only two keys from the SHOW PARAMETERS rows are used, and all other rows are ignored. A
     * non-numeric extension time is logged and leaves the field unset. A null or empty collation
     * is skipped.
     */
    protected void enrichWithParameters(SnowflakeStandardTable standardTable,
                                        String fullyQualifiedName,
                                        Executor executor) throws DatabaseException {
        String parametersSql = String.format("SHOW PARAMETERS IN TABLE %s", fullyQualifiedName);
        List<Map<String, ?>> parametersRs = executor.queryForList(new RawParameterizedSqlStatement(parametersSql));

        for (Map<String, ?> paramRow : parametersRs) {
            String key = (String) paramRow.get("KEY");
            String value = (String) paramRow.get("VALUE");

            if ("MAX_DATA_EXTENSION_TIME_IN_DAYS".equals(key) && value != null) {
                try {
                    standardTable.setMaxDataExtensionTimeInDays(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    Scope.getCurrentScope().getLog(getClass()).warning("Invalid MAX_DATA_EXTENSION_TIME_IN_DAYS value: " + value, e);
                }
            } else if ("DEFAULT_DDL_COLLATION".equals(key) && value != null && !value.isEmpty()) {
                standardTable.setDefaultDdlCollation(value);
            }
        }
    }

    protected void enrichWithPolicies(SnowflakeStandardTable standardTable,
                                      String catalogName,
                                      String fullyQualifiedName,
                                      Executor executor) throws DatabaseException {
        // POLICY_REFERENCES is called in the table's own database, limited to the TABLE domain.
        // REF_ARG_COLUMN_NAMES carries the referenced columns as a bracketed list.
        String policySql = String.format("SELECT POLICY_KIND, POLICY_NAME, POLICY_DB, POLICY_SCHEMA, REF_ARG_COLUMN_NAMES " +
                        "FROM TABLE(%s.INFORMATION_SCHEMA.POLICY_REFERENCES(REF_ENTITY_NAME => '%s', REF_ENTITY_DOMAIN => 'TABLE'))",
                catalogName, fullyQualifiedName);
        List<Map<String, ?>> policyRs = executor.queryForList(new RawParameterizedSqlStatement(policySql));
        // Captures everything between the first "[" and the last "]". For example, `[ "A","B" ]`
        // captures `"A","B" `, which the split below turns into A and B.
        Pattern referencedColumnsPattern = Pattern.compile("\\[\\s*(.*)\\s*]");

        for (Map<String, ?> policyRow : policyRs) {
            String policyKindStr = (String) policyRow.get("POLICY_KIND");
            String policyName = (String) policyRow.get("POLICY_NAME");
            String policyDb = (String) policyRow.get("POLICY_DB");
            String policySchema = (String) policyRow.get("POLICY_SCHEMA");
            String referencedColumns =  (String) policyRow.get("REF_ARG_COLUMN_NAMES");


            SnowflakeTablePolicy.PolicyKind policyKind = switch (policyKindStr) {
                case "ROW_ACCESS_POLICY" -> SnowflakeTablePolicy.PolicyKind.ROW_ACCESS_POLICY;
                case "AGGREGATION_POLICY" -> SnowflakeTablePolicy.PolicyKind.AGGREGATION_POLICY;
                case "JOIN_POLICY" -> SnowflakeTablePolicy.PolicyKind.JOIN_POLICY;
                default -> null;
            };
            // Any policy kind other than the three listed is skipped.
            if (policyKind == null) continue;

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
                            // Trims the text, then strips one leading and one trailing double
                            // quote. Quotes inside the name are kept, and entries that end up
                            // empty are dropped.
                            String trimmedCol = col.trim().replaceAll("(^\")|(\"$)", "");
                            if (!trimmedCol.isEmpty()) {
                                policy.addColumn(trimmedCol);
                            }
                        }
                    }
                }
            }

            standardTable.setPolicy(policy);
        }
    }

    protected void enrichWithTags(SnowflakeStandardTable standardTable,
                                  String catalogName,
                                  String fullyQualifiedName,
                                  Executor executor) throws DatabaseException {
        // LEVEL = 'TABLE' keeps only tags set on the table itself and excludes rows inherited from
        // other levels.
        String tagsSql = String.format("SELECT TAG_DATABASE, TAG_SCHEMA, TAG_NAME, TAG_VALUE " +
                "FROM TABLE(%s.INFORMATION_SCHEMA.TAG_REFERENCES('%s', 'TABLE')) " +
                "WHERE LEVEL = 'TABLE'", catalogName, fullyQualifiedName);
        List<Map<String, ?>> tagsRs = executor.queryForList(new RawParameterizedSqlStatement(tagsSql));

        for (Map<String, ?> tagsRow : tagsRs) {
            String tagDb = (String) tagsRow.get("TAG_DATABASE");
            String tagSchema = (String) tagsRow.get("TAG_SCHEMA");
            String tagName = (String) tagsRow.get("TAG_NAME");
            String tagValue = (String) tagsRow.get("TAG_VALUE");

            // Tags are keyed by database.schema.name, so a tag T in DB.S gives the key "DB.S.T". A
            // null part appears as "null".
            String fullyQualifiedTagName = String.format("%s.%s.%s", tagDb, tagSchema, tagName);
            standardTable.setTag(fullyQualifiedTagName, tagValue);
        }
    }

    protected void enrichWithContacts(SnowflakeStandardTable standardTable,
                                      String fullyQualifiedName,
                                      Executor executor) throws DatabaseException {
        // Contacts are joined to ACCOUNT_USAGE.CONTACTS by matching email and URL, where two nulls
        // also count as a match. The DELETED IS NULL filter drops deleted contacts. Because the
        // join is a LEFT JOIN, it also keeps unmatched rows, whose name parts are null and so
        // format as "null.null.null".
        String contactsSql = String.format("SELECT C.PURPOSE, CN.CONTACT_DATABASE, CN.CONTACT_SCHEMA, CN.CONTACT_NAME\n" +
                "FROM TABLE(SNOWFLAKE.CORE.GET_CONTACTS('%s', 'TABLE')) AS C\n" +
                "LEFT JOIN SNOWFLAKE.ACCOUNT_USAGE.CONTACTS AS CN\n" +
                "   ON (C.EMAIL = CN.CONTACT_EMAIL_DISTRIBUTION_LIST OR (C.EMAIL IS NULL AND CN.CONTACT_EMAIL_DISTRIBUTION_LIST IS NULL))\n" +
                "   AND (C.URL = CN.CONTACT_URL OR (C.URL IS NULL AND CN.CONTACT_URL IS NULL))\n" +
                "WHERE CN.DELETED IS NULL\n", fullyQualifiedName);
        List<Map<String, ?>> contactsRs = executor.queryForList(new RawParameterizedSqlStatement(contactsSql));

        for (Map<String, ?> contactsRow : contactsRs) {
            String purpose = (String) contactsRow.get("PURPOSE");
            String contactDb = (String) contactsRow.get("CONTACT_DATABASE");
            String contactSchema = (String) contactsRow.get("CONTACT_SCHEMA");
            String contactName = (String) contactsRow.get("CONTACT_NAME");

            String fullyQualifiedContactName = String.format("%s.%s.%s", contactDb, contactSchema, contactName);
            // Contacts are stored by purpose, with the qualified contact name as the value.
            standardTable.setContact(purpose, fullyQualifiedContactName);
        }
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (foundObject instanceof Schema schema) {
            Database database = snapshot.getDatabase();
            // customize resolves the schema's catalog and schema names against the database before
            // they are escaped for SHOW TABLES.
            String schemaName = schema.toCatalogAndSchema().customize(database).getSchemaName();
            String catalogName = schema.toCatalogAndSchema().customize(database).getCatalogName();
            String sql = String.format("SHOW TABLES IN SCHEMA %s.%s",
                    database.escapeObjectName(catalogName, Catalog.class),
                    database.escapeObjectName(schemaName, Schema.class));
            List<Map<String, ?>> rs = CachedQueryUtil.queryIfNotCached(false, sql, "SnowflakeStandardTableSnapshotGenerator.allRows", snapshot);

            String fkSql = String.format("SHOW IMPORTED KEYS IN SCHEMA %s.%s",
                    database.escapeObjectName(catalogName, Catalog.class),
                    database.escapeObjectName(schemaName, Schema.class));
            String fkCacheKey = String.format("%s.%s.importedKeys", catalogName, schemaName);
            // The result is discarded here. The call only stores the imported keys in the snapshot
            // cache under the key "catalog.schema.importedKeys".
            CachedQueryUtil.queryIfNotCached(false, fkSql, fkCacheKey, snapshot);

            for (Map<String, ?> row : rs) {
                // A row with Y in any of the special-type flags is not turned into a standard
                // table.
                if (isSpecialTableType(row)) {
                    continue;
                }

                SnowflakeStandardTable table = createTableFromRow(row, schema);
                schema.addDatabaseObject(table);

            }
        }
    }

    /**
     * The comparison ignores case, and a null or any other value counts as not special.
     */
    protected boolean isSpecialTableType(Map<String, ?> row) {
        return "Y".equalsIgnoreCase((String) row.get("IS_DYNAMIC"))
                || "Y".equalsIgnoreCase((String) row.get("IS_ICEBERG"))
                || "Y".equalsIgnoreCase((String) row.get("IS_HYBRID"))
                || "Y".equalsIgnoreCase((String) row.get("IS_EVENT"));
    }

    /**
     * Name and schema are always set. Every other attribute is set only when its parsed value is
     * non-null, so the table's defaults stay otherwise. KIND sets the transient and temporary
     * flags, and both are false when KIND is missing or names a permanent table.
     */
    protected SnowflakeStandardTable createTableFromRow(Map<String, ?> row, Schema schema) {
        SnowflakeStandardTable table = new SnowflakeStandardTable();
        table.setName((String) row.get("NAME"));
        table.setSchema(schema);

        setIfNotNull((String) row.get("COMMENT"), table::setComment);
        // A blank CLUSTER_BY becomes null and is not set. Unwrapping of the expression happens
        // later, in snapshotObject.
        setIfNotNull(StringUtils.trimToNull((String) row.get("CLUSTER_BY")), table::setClusterBy);

        setIfNotNull(parseInteger(row.get("RETENTION_TIME")), table::setRetentionTime);

        setIfNotNull(parseOnOff(row.get("AUTOMATIC_CLUSTERING")), table::setAutomaticClustering);
        setIfNotNull(parseOnOff(row.get("CHANGE_TRACKING")), table::setChangeTracking);
        setIfNotNull(parseOnOff(row.get("SEARCH_OPTIMIZATION")), table::setSearchOptimization);

        setIfNotNull(parseYesNo(row.get("IS_EXTERNAL")), table::setIsExternal);
        setIfNotNull(parseYesNo(row.get("ENABLE_SCHEMA_EVOLUTION")), table::setEnableSchemaEvolution);

        String kind = StringUtils.trimToNull((String) row.get("KIND"));
        table.setIsTransient("TRANSIENT".equalsIgnoreCase(kind));
        table.setTemporary("TEMPORARY".equalsIgnoreCase(kind));
        return table;
    }

    private <T> void setIfNotNull(T value, Consumer<T> setter) {
        if (value != null) {
            setter.accept(value);
        }
    }

    /**
     * An Integer is returned as is, and any other Number is truncated by intValue, so 1.9 gives 1.
     * Text is trimmed and parsed. Null, blank or unparseable text gives null.
     */
    private Integer parseInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer intVal) {
            return intVal;
        }
        if (value instanceof Number number) {
            return number.intValue();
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

    /**
     * Null or blank gives null, "ON" in any case gives true, and any other text, such as "OFF",
     * gives false.
     */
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
     * Null or blank gives null, "Y" or "YES" in any case gives true, and any other text, such as
     * "N", gives false.
     */
    private Boolean parseYesNo(Object value) {
        if (value == null) {
            return null;
        }
        String strValue = StringUtils.trimToNull(value.toString());
        if (strValue == null) {
            return null;
        }
        return "Y".equalsIgnoreCase(strValue)
                || "YES".equalsIgnoreCase(strValue);
    }

}
