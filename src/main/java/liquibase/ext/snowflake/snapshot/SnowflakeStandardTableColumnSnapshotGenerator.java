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
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeStandardTableColumn;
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

public class SnowflakeStandardTableColumnSnapshotGenerator extends LicenseCheckingSnapshotGenerator {

  /**
   * Regular expression pattern to match Snowflake IDENTITY clause components from a DEFAULT value.
   *
   * <p>This pattern parses auto-increment column definitions in Snowflake DDL, extracting:
   * <ol>
   *   <li>IDENTITY START value (capture group 1)</li>
   *   <li>IDENTITY INCREMENT value (capture group 2)</li>
   *   <li>Optional ORDER/NOORDER clause (capture group 3)</li>
   * </ol>
   *
   * <p>Example valid DEFAULT values that match:
   * <ul>
   *   <li>{@code "IDENTITY START 1 INCREMENT 1"}</li>
   *   <li>{@code "IDENTITY START 100 INCREMENT 5 ORDER"}</li>
   *   <li>{@code "IDENTITY START 1 INCREMENT 1 NOORDER"}</li>
   *   <li>{@code "IDENTITY START 10 INCREMENT 2"}</li>
   * </ul>
   *
   * <p>Example invalid DEFAULT values that do NOT match:
   * <ul>
   *   <li>{@code "CURRENT_TIMESTAMP()"} (regular function default)</li>
   *   <li>{@code "0"} (literal default)</li>
   *   <li>{@code "NULL"} (null default)</li>
   * </ul>
   *
   * <p>If the pattern does not match the DEFAULT value, the column is NOT treated as
   * an auto-increment column and the value is kept as a plain default.
   */

  private static final Pattern AUTO_INCREMENT_PATTERN = Pattern.compile("IDENTITY\\s+START\\s+(\\d+)\\s+INCREMENT\\s+(\\d+)(?:\\s+(ORDER|NOORDER))?", Pattern.CASE_INSENSITIVE);

  /**
   * Regex pattern to extract column definitions from a CREATE TABLE DDL statement.
   * Captures the parenthesized content containing all column definitions.
   */
  private static final Pattern COLUMN_DEFINITIONS_PATTERN = Pattern.compile(
      "CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:TRANSIENT\\s+)?TABLE\\s+\\S+(?:\\s+CLUSTER\\s+BY\\s*\\([^)]+\\))?\\s*\\((.+)\\)(?=\\s*;|\\s*$|\\s+(?:WITH|CLUSTER|COMMENT|DATA_RETENTION|MAX_DATA|DEFAULT_DDL))",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  /**
   * Regex pattern to detect Snowflake tag syntax ("WITH TAG (").
   * It is applied to the column definitions section of the DDL only.
   */
  private static final Pattern COLUMN_TAG_PATTERN = Pattern.compile("\\bWITH\\s+TAG\\s*\\(", Pattern.CASE_INSENSITIVE);

  public SnowflakeStandardTableColumnSnapshotGenerator() {
    super(SnowflakeStandardTableColumn.class, new Class[] { SnowflakeStandardTable.class });
  }

  @Override
  public int getPriority(final Class<? extends DatabaseObject> objectType, final Database database) {
    if (database instanceof SnowflakeDatabase) {
      // One above the inherited priority, and only for Snowflake, so this generator is chosen over
      // the generic column generator there.
      return super.getPriority(objectType, database) + 1;
    }
    return PRIORITY_NONE;
  }

  @Override
  public Class<? extends SnapshotGenerator>[] replaces() {
    // Stops the generic JDBC column generator from also snapshotting columns.
    return new Class[] { ColumnSnapshotGenerator.class };
  }

  @Override
  protected DatabaseObject snapshotObject(
      final DatabaseObject example, final DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
    // Columns are fully built in addTo. An example of the right type is returned as-is.
    if (example instanceof SnowflakeStandardTableColumn) {
      return example;
    } else {
      throw new InvalidExampleException("Could not process found example of " + example.getObjectTypeName() + " type");
    }
  }

  @Override
  protected void addTo(final DatabaseObject foundObject, final DatabaseSnapshot snapshot)
      throws DatabaseException, InvalidExampleException {
    // Only standard Snowflake tables are expanded into columns. Any other found object is left
    // alone.
    if (foundObject instanceof SnowflakeStandardTable table) {
      final Database database = snapshot.getDatabase();
      final String catalogName = table.getSchema().getCatalogName();
      final String schemaName = table.getSchema().getName();
      final String tableName = table.getName();
      final String fullyQualifiedTableName = database.escapeObjectName(catalogName, schemaName, tableName, Table.class);
      final String describeTableSql = String.format("DESCRIBE TABLE %s", fullyQualifiedTableName);
      final Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
      // DESCRIBE TABLE supplies one row per column. These rows drive the loop below, so column
      // order here follows its result.
      final List<Map<String, ?>> columnsRs = executor.queryForList(new RawParameterizedSqlStatement(describeTableSql));

      // Cache all of the masking and projection policy results.
      final String policiesKey = fullyQualifiedTableName + ".policies";
      final String policiesQuery = String.format("SELECT * FROM TABLE(INFORMATION_SCHEMA.POLICY_REFERENCES(REF_ENTITY_NAME => '%s', REF_ENTITY_DOMAIN => 'TABLE'))",
          fullyQualifiedTableName);
      // Policy references are fetched under a per-table key, so every column of this table reads
      // the same list.
      final List<Map<String, ?>> policyReferences = CachedQueryUtil.queryIfNotCached(false, policiesQuery, policiesKey, snapshot);

      // Cache the ordinal position of columns for the containing schema of its database.
      final String columnOrderKey = catalogName + "." + schemaName + ".columnOrder";
      final String columnOrderSql = String.format("SELECT * FROM %s.INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = '%s' ORDER BY TABLE_NAME, ORDINAL_POSITION;",
          database.escapeObjectName(catalogName, Catalog.class), schemaName);
      // The key is per database and schema, so every table in the schema reads this one result set.
      final List<Map<String, ?>> columnOrderRs = CachedQueryUtil.queryIfNotCached(false, columnOrderSql, columnOrderKey, snapshot);

      // Fetch column-level tags if the table has any (skip tag queries unless needed)
      final Map<String, Map<String, String>> columnTags = fetchColumnTagsIfPresent(fullyQualifiedTableName, catalogName, snapshot, database);

      for (Map<String, ?> columnRow : columnsRs) {
        // Create column from DESCRIBE TABLE result
        SnowflakeStandardTableColumn column = createColumnFromRow(columnRow, table);

        // Enrich with policy references
        enrichColumnWithPolicies(column, policyReferences);

        // Set tags if any exist for this column (columnTags is empty if table has no tags)
        final Map<String, String> tags = columnTags.get(column.getName());
        // An empty or missing map leaves the column's tags untouched.
        if (tags != null && !tags.isEmpty()) {
          column.setTags(tags);
        }

        // Ordinals come from a per-schema cache, so rows are filtered by exact table and column
        // name. ORDINAL_POSITION must arrive as a Long for this cast. When no row matches, the
        // "order" attribute is left unset.
        final Long currentColumnOrdinal = (Long) columnOrderRs.stream()
            .filter(row -> row.get("TABLE_NAME").equals(column.getTable().getName()) && row.get("COLUMN_NAME").equals(column.getName()))
            .map(row -> row.get("ORDINAL_POSITION"))
            .findFirst()
            .orElse(null);
        if (currentColumnOrdinal != null) {
          column.setAttribute("order", currentColumnOrdinal.intValue());
        }
        table.addColumn(column);
      }
    }
  }

  /**
   * Fetches column-level tags using the INFORMATION_SCHEMA.TAG_REFERENCES_ALL_COLUMNS function only if the
   * table DDL contains column tag syntax (WITH TAG). Tables without such syntax skip the tag query.
   *
   * @return Map of column name to tag name-values map for columns that have tags
   */
  private Map<String, Map<String, String>> fetchColumnTagsIfPresent(final String fullyQualifiedTableName, final String catalogName,
      final DatabaseSnapshot snapshot, final Database database) throws DatabaseException {
    // Get table DDL to check if it contains column-level tags
    final String ddlQuery = String.format("SELECT GET_DDL('TABLE', '%s')", fullyQualifiedTableName);
    final String ddlKey = fullyQualifiedTableName + ".ddl";
    final List<Map<String, ?>> ddlRs = CachedQueryUtil.queryIfNotCached(false, ddlQuery, ddlKey, snapshot);

    if (ddlRs.isEmpty()) {
      return new HashMap<>();
    }

    // The DDL cell is looked up under the query text without "SELECT " and upper-cased, e.g.
    // GET_DDL('TABLE', 'DB.SCH.T'), which is the label an unaliased expression column gets. If the
    // label differs, the lookup yields null and no tags are fetched.
    final String tableDdl = (String) ddlRs.get(0).get(ddlQuery.replace("SELECT ", "").toUpperCase());
    if (tableDdl == null) {
      return new HashMap<>();
    }

    // Extract only the column definitions section from the DDL
    final Matcher columnDefsMatcher = COLUMN_DEFINITIONS_PATTERN.matcher(tableDdl);
    // The greedy DOTALL group captures up to the last ')' that precedes a terminator or a trailing
    // table option. When the DDL does not fit this shape, tags are skipped entirely.
    if (!columnDefsMatcher.find()) {
      return new HashMap<>();
    }

    final String columnDefinitions = columnDefsMatcher.group(1);

    // Check if column definitions contain column-level tag syntax
    final Matcher tagMatcher = COLUMN_TAG_PATTERN.matcher(columnDefinitions);
    // Only tag syntax inside the column section counts. Table-level tags alone never trigger the
    // TAG_REFERENCES_ALL_COLUMNS query.
    if (!tagMatcher.find()) {
      // No column-level tags in DDL, skip the TAG_REFERENCES_ALL_COLUMNS query
      return new HashMap<>();
    }

    // DDL contains column tags, fetch them using INFORMATION_SCHEMA.TAG_REFERENCES_ALL_COLUMNS
    final String tagsQuery = String.format(
        "SELECT TAG_DATABASE, TAG_SCHEMA, TAG_NAME, TAG_VALUE, COLUMN_NAME FROM TABLE(%s.INFORMATION_SCHEMA.TAG_REFERENCES_ALL_COLUMNS('%s', 'TABLE')) WHERE LEVEL = 'COLUMN'",
        database.escapeObjectName(catalogName, Catalog.class), fullyQualifiedTableName);

    final Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
    final List<Map<String, ?>> tagsRs = executor.queryForList(new RawParameterizedSqlStatement(tagsQuery));

    final Map<String, Map<String, String>> columnTags = new HashMap<>();
    for (Map<String, ?> row : tagsRs) {
      final String columnName = (String) row.get("COLUMN_NAME");
      final String tagDatabase = (String) row.get("TAG_DATABASE");
      final String tagSchema = (String) row.get("TAG_SCHEMA");
      final String tagName = (String) row.get("TAG_NAME");
      final String tagValue = (String) row.get("TAG_VALUE");
      // Rows without a column name cannot be attached to any column.
      if (columnName == null) {
        continue;
      }

      // Tags are keyed as DATABASE.SCHEMA.NAME. A repeated tag on the same column keeps the last
      // value returned.
      final String fullyQualifiedTagName = String.format("%s.%s.%s", tagDatabase, tagSchema, tagName);

      columnTags.computeIfAbsent(columnName, k -> new HashMap<>()).put(fullyQualifiedTagName, tagValue);
    }

    return columnTags;
  }

  private SnowflakeStandardTableColumn createColumnFromRow(final Map<String, ?> row, final SnowflakeStandardTable table) throws DatabaseException {
    SnowflakeStandardTableColumn column = new SnowflakeStandardTableColumn();
    column.setName((String) row.get("NAME"));
    column.setTable(table);

    final String type = (String) row.get("TYPE");
    final DataType dataType = SnowflakeDataTypeParser.parse(type);
    // If the type string cannot be parsed, the column keeps no type rather than failing.
    if (dataType != null) {
      column.setType(dataType);
    }

    // Only "Y" (any case) marks a column nullable. Null or any other value means NOT NULL.
    column.setNullable("Y".equalsIgnoreCase((String) row.get("NULL?")));
    // Blank comments become null, so an empty remark is not recorded.
    column.setRemarks(StringUtils.trimToNull((String) row.get("COMMENT")));

    // Collation
    final String collation = StringUtils.trimToNull((String) row.get("COLLATION"));
    column.setCollation(collation);

    // DEFAULT
    final String rawDefault = StringUtils.trimToNull((String) row.get("DEFAULT"));
    if (rawDefault != null) {
      // Check for Identity using a regular expression match
      final Matcher matcher = AUTO_INCREMENT_PATTERN.matcher(rawDefault);
      // find() rather than matches(), so the IDENTITY clause may sit anywhere inside the default
      // text.
      if (matcher.find()) {
        column.setAutoIncrement(true);
        // The groups are always digits, so parsing fails only on overflow, e.g. a 20-digit start
        // value. That case is reported as a DatabaseException naming the column.
        try {
          column.setAutoIncrementStart(Long.parseLong(matcher.group(1)));
          column.setAutoIncrementIncrement(Long.parseLong(matcher.group(2)));
        } catch (NumberFormatException e) {
          throw new DatabaseException("Invalid auto-increment value for column " +
              column.getName() + ": start=" + matcher.group(1) +
              ", increment=" + matcher.group(2), e);
        }
        String order = matcher.group(3);
        if (order != null) {
          // The pattern is case-insensitive, so "noorder" is stored as "NOORDER".
          column.setAutoIncrementOrder(order.toUpperCase());
        }
      } else {
        column.setDefaultValue(rawDefault);
      }
    }

    // UNIQUE KEY
    final String uniqueKey = StringUtils.trimToNull((String) row.get("UNIQUE KEY"));
    // UNIQUE is set only on "Y". Otherwise the column's existing unique flag is left as it is.
    if ("Y".equalsIgnoreCase(uniqueKey)) {
      column.setUnique(true);
    }

    // EXPRESSION / Computed logic
    final String expression = StringUtils.trimToNull((String) row.get("EXPRESSION"));
    // This runs after the DEFAULT step on purpose. A computed column's formula overwrites any
    // plain default, so defaultValue holds the expression whenever isComputed is true.
    if (expression != null) {
      column.setComputed(true);
      column.setDefaultValue(expression); // Snowflake: 'expression' holds the formula
    }

    return column;
  }

  /**
   * Enriches the column with masking and projection policy data from policyReferences cache.
   *
   * @param column           the column to enrich
   * @param policyReferences list of policy reference maps from the cache
   */
  private void enrichColumnWithPolicies(final SnowflakeStandardTableColumn column, final List<Map<String, ?>> policyReferences) {
    final String columnName = column.getName();

    for (final Map<String, ?> policyRef : policyReferences) {
      final String policyKind = (String) policyRef.get("POLICY_KIND");
      final String refColumnName = (String) policyRef.get("REF_COLUMN_NAME");

      // Skip if this policy reference is for a different column
      if (refColumnName == null || !refColumnName.equalsIgnoreCase(columnName)) {
        continue;
      }

      final String policyName = (String) policyRef.get("POLICY_NAME");
      final String policyDb = (String) policyRef.get("POLICY_DB");
      final String policySchema = (String) policyRef.get("POLICY_SCHEMA");
      // Stored as DB.SCHEMA.NAME, e.g. "SEC.POL.MASK_SSN".
      final String fullyQualifiedPolicyName = String.format("%s.%s.%s", policyDb, policySchema, policyName);

      // Policy kinds other than masking and projection are ignored. If several references of one
      // kind match, the last one wins.
      switch (policyKind) {
        case "MASKING_POLICY":
          column.setMaskingPolicy(fullyQualifiedPolicyName);
          // Parse REF_ARG_COLUMN_NAMES to populate maskingPolicyUsing
          final String refArgColumnNames = (String) policyRef.get("REF_ARG_COLUMN_NAMES");
          final String usingClause = parseRefArgColumnNames(refArgColumnNames);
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

  /**
   * Parses the REF_ARG_COLUMN_NAMES field to extract column names for the USING clause.
   * The field format is: ["COL1", "COL2", "COL3"]
   *
   * @param refArgColumnNames the raw REF_ARG_COLUMN_NAMES value
   * @return comma-separated column names, or null if not present/empty
   */
  private String parseRefArgColumnNames(final String refArgColumnNames) {
    // Example: ["A", "B"] gives "A, B". Both [] and blank input give null, so maskingPolicyUsing
    // stays unset.
    if (refArgColumnNames == null || refArgColumnNames.isBlank()) {
      return null;
    }

    // Remove brackets and quotes, then split by comma
    String trimmed = refArgColumnNames.trim();
    if (trimmed.startsWith("[")) {
      trimmed = trimmed.substring(1);
    }
    if (trimmed.endsWith("]")) {
      trimmed = trimmed.substring(0, trimmed.length() - 1);
    }
    trimmed = trimmed.trim();

    if (trimmed.isEmpty()) {
      return null;
    }

    // Parse column names, removing quotes and whitespace
    final StringBuilder result = new StringBuilder();
    final String[] parts = trimmed.split(",");
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i].trim();
      // Remove surrounding quotes if present
      if (part.startsWith("\"") && part.endsWith("\"")) {
        part = part.substring(1, part.length() - 1);
      }
      // Empty entries such as those from "A,,B" are dropped instead of producing a stray
      // separator.
      if (!part.isEmpty()) {
        if (result.length() > 0) {
          result.append(", ");
        }
        result.append(part);
      }
    }

    return result.length() > 0 ? result.toString() : null;
  }

}
