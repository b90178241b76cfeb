package liquibase.ext.snowflake.snapshot;

import java.util.ArrayList;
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
import liquibase.ext.snowflake.structure.SnowflakeView;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.snapshot.SnapshotGenerator;
import liquibase.snapshot.jvm.JdbcSnapshotGenerator;
import liquibase.snapshot.jvm.ViewSnapshotGenerator;
import liquibase.statement.core.RawParameterizedSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides Snowflake specific extensions to the view snapshot generator
 */
public class SnowflakeViewSnapshotGenerator extends JdbcSnapshotGenerator {

    /**
     * The word boundaries keep names such as MY_VIEWS from matching. This is matched against
     * upper-cased DDL, so no case flag is needed.
     */
    private static final Pattern VIEW_KEYWORD_PATTERN = Pattern.compile("\\bVIEW\\b");

    /**
     * The match is tried against the original-case DDL, hence CASE_INSENSITIVE. Group 1 marks
     * where the definition starts.
     */
    private static final Pattern AS_DEFINITION_PATTERN = Pattern.compile("\\bAS\\b\\s*+(SELECT|WITH|\\()", Pattern.CASE_INSENSITIVE);

    /**
     * The greedy capture runs from the first "[" to the last "]". For example, [ "A", "B" ]
     * captures "A", "B" and each part is trimmed later.
     */
    private static final Pattern BRACKET_CONTENT_PATTERN = Pattern.compile("\\[\\s*(.*)\\s*]");

    /**
     * Removes one leading and one trailing double quote, so "COL1" becomes COL1.
     */
    private static final Pattern SURROUNDING_QUOTES_PATTERN = Pattern.compile("(^\")|(\"$)");


    public SnowflakeViewSnapshotGenerator() {
        super(SnowflakeView.class, new Class[]{Schema.class});
    }

    @Override
    public Class<? extends SnapshotGenerator>[] replaces() {
        return new Class[] {
            ViewSnapshotGenerator.class
        };
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (database instanceof SnowflakeDatabase) {
            if (SnowflakeView.class.isAssignableFrom(objectType)) {
                return PRIORITY_DATABASE;
            }

            // Schemas get additional priority so that addTo runs while schemas are snapshotted.
            // Any database other than Snowflake gets none.
            if (addsTo() != null) {
                for (Class<? extends DatabaseObject> type : addsTo()) {
                    if (type.isAssignableFrom(objectType)) {
                        return PRIORITY_ADDITIONAL;
                    }
                }
            }
        }
        return PRIORITY_NONE;
    }

    /**
     * Snowflake-specific snapshot path that queries each schema for its views.
     * @param foundObject the database object
     * @param snapshot the database snapshot
     * @throws DatabaseException
     * @throws InvalidExampleException
     */
    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot)
            throws DatabaseException, InvalidExampleException {
        if (!(foundObject instanceof Schema schema)) {
            return;
        }

        Database database = snapshot.getDatabase();
        if (!(database instanceof SnowflakeDatabase)) {
            return;
        }
        String catalogName = schema.getCatalogName();
        String schemaName = schema.getName();

        String sql = String.format("SHOW VIEWS IN SCHEMA %s.%s",
            database.escapeObjectName(catalogName, Catalog.class),
            database.escapeObjectName(schemaName, Schema.class));
        try {
            Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class)
                    .getExecutor("jdbc", database);
            List<Map<String, ?>> rows = executor.queryForList(new RawParameterizedSqlStatement(sql));

            // Only rows whose IS_MATERIALIZED is "true", in any case, are skipped. A null or any
            // other value is treated as a plain view.
            for (Map<String, ?> row : rows) {
                String isMaterialized = (String) row.get("IS_MATERIALIZED");
                if ("true".equalsIgnoreCase(isMaterialized)) {
                    continue;
                }

                SnowflakeView view = createViewFromRow(row, schema, database, executor);
                schema.addDatabaseObject(view);
            }
        } catch (Exception e) {
            // Any failure, including the per-view policy query, aborts the snapshot of every view
            // in this schema.
            throw new DatabaseException("Failed to snapshot views in schema " + catalogName + "." + schemaName, e);
        }
    }

    /**
     * Snowflake-specific snapshot by example - returns the view if it's a SnowflakeView, null otherwise
     * @param example the example object
     * @param snapshot the database snapshot
     * @return the snapshot or null if this generator doesn't handle the example
     * @throws DatabaseException
     * @throws InvalidExampleException
     */
    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot)
            throws DatabaseException, InvalidExampleException {
        Database database = snapshot.getDatabase();
        if (!(database instanceof SnowflakeDatabase)) {
            return null;
        }

        // The example is returned unchanged, because its attributes were filled when addTo built
        // it.
        if (example instanceof SnowflakeView view) {
            return view;
        }

        return null;
    }


    /**
     * A blank comment leaves no comment, and a null IS_SECURE counts as not secure. A null TEXT
     * leaves the DDL-derived attributes untouched. Each view costs one extra policy query.
     */
    private SnowflakeView createViewFromRow(Map<String, ?> row, Schema schema, Database database, Executor executor)
            throws DatabaseException {
        SnowflakeView view = new SnowflakeView();

        String viewName = (String) row.get("NAME");
        view.setName(viewName);
        view.setSchema(schema);

        String comment = StringUtils.trimToNull((String) row.get("COMMENT"));
        if (comment != null) {
            view.setComment(comment);
        }

        String isSecure = (String) row.get("IS_SECURE");
        view.setSecure("true".equalsIgnoreCase(isSecure));

        String ddlText = (String) row.get("TEXT");
        if (ddlText != null) {
            parseDdlAttributes(view, ddlText);
        }

        enrichWithRowAccessPolicy(view, schema, database, executor);

        return view;
    }

    /**
     * Parses the view DDL to extract replaceIfExists, ifNotExists, and definition.
     */
    private void parseDdlAttributes(SnowflakeView view, String ddlText) {
        // The upper-cased copies only locate keywords and the name. The definition is cut from
        // ddlText, so its original case is kept.
        String upperDdl = ddlText.toUpperCase();
        String upperViewName = view.getName().toUpperCase();

        int viewKeywordIndex = findViewKeywordIndex(upperDdl);
        int indexOfViewNameEnd = findViewNameEndIndex(upperDdl, upperViewName, viewKeywordIndex);

        // Only the header up to the end of the view name is searched, so "OR REPLACE" or "IF NOT
        // EXISTS" inside the query body is not picked up. For example, "CREATE OR REPLACE VIEW V
        // AS SELECT ..." gives the prefix "CREATE OR REPLACE VIEW V".
        String ddlPrefixUpper = upperDdl.substring(0, indexOfViewNameEnd);

        view.setReplaceIfExists(ddlPrefixUpper.contains("OR REPLACE"));
        view.setIfNotExists(ddlPrefixUpper.contains("IF NOT EXISTS"));

        // Find the definition after the AS clause that precedes the query definition
        // (e.g., "CREATE VIEW my_view (cols) AS SELECT ... ;")
        // Strips any WITH clauses if it exists (like "CREATE VIEW my_view WITH (...) AS SELECT ... ;")
        int asIndex = findAsClauseIndex(ddlText);
        if (asIndex >= 0) {
            // Only one trailing semicolon is removed, so "SELECT 1;" becomes "SELECT 1". When no
            // AS clause is found, no definition is set.
            String definition = ddlText.substring(asIndex).trim();

            if (definition.endsWith(";")) {
                definition = definition.substring(0, definition.length() - 1);
            }

            view.setDefinition(definition);
        }
    }

    /**
     * Finds the index after the "AS" keyword that precedes the view's query definition.
     */
    private int findAsClauseIndex(String ddl) {
        // AS pattern and skip (quotes, parentheses, etc.) found outside quotes and parentheses
        // to properly handle things like "CREATE VIEW my_view WITH (COLOR = AS_COLOR(...)) AS SELECT ..."
        // or "CREATE VIEW my_view (col1 COMMENT 'as this') AS SELECT ..."
        int pos = 0;
        int len = ddl.length();

        while (pos < len) {
            char c = ddl.charAt(pos);

            if (c == '"') {
                pos = skipUntil(ddl, pos + 1, '"');
            } else if (c == '\'') {
                pos = skipUntil(ddl, pos + 1, '\'');
            } else if (c == '(') {
                pos = skipBalancedParens(ddl, pos);
            } else {
                // lookingAt anchors the match at pos, so AS is only tried at characters outside
                // quotes and parentheses. Transparent bounds let \b see the character before pos,
                // so the AS at the end of a name such as AREAS is no match. The returned index is
                // where SELECT, WITH or "(" begins, so the definition excludes AS itself.
                Matcher m = AS_DEFINITION_PATTERN.matcher(ddl).region(pos, len).useTransparentBounds(true);
                if (m.lookingAt()) {
                    return m.start(1);
                }
                pos++;
            }
        }

        return -1;
    }

    /**
     * Skips past a quoted section starting at the position after the opening quote.
     */
    private int skipUntil(String ddl, int start, char quote) {
        int i = start;
        int len = ddl.length();

        while (i < len) {
            if (ddl.charAt(i) == quote) {
                // A doubled quote is an escaped quote inside the literal, as in 'it''s', so
                // scanning goes on past it.
                if (i + 1 < len && ddl.charAt(i + 1) == quote) {
                    i += 2;
                } else {
                    return i + 1;
                }
            } else {
                i++;
            }
        }

        // An unterminated quote consumes the rest of the DDL, which ends the caller's scan.
        return len;
    }

    /**
     * Skips past a balanced parenthesized section, handling nested parentheses and internal quotes
     * to avoid false matches like: WITH (COLOR = AS_COLOR('(val)'), FLAG = 1) AS SELECT ...
     */
    private int skipBalancedParens(String ddl, int start) {
        // start must point at the opening "(". The result is the index just past its matching ")",
        // or the length if the parentheses never balance.
        int depth = 1;
        int i = start + 1;
        int len = ddl.length();

        while (i < len && depth > 0) {
            char c = ddl.charAt(i);
            // Quoted text is skipped so that parentheses inside string literals do not change the
            // depth.
            if (c == '"') {
                i = skipUntil(ddl, i + 1, '"');
            } else if (c == '\'') {
                i = skipUntil(ddl, i + 1, '\'');
            } else if (c == '(') {
                depth++;
                i++;
            } else if (c == ')') {
                depth--;
                i++;
            } else {
                i++;
            }
        }

        return i;
    }

    private int findViewKeywordIndex(String upperDdl) {
        Matcher m = VIEW_KEYWORD_PATTERN.matcher(upperDdl);
        if (m.find()) {
            return m.end();
        }
        // With no VIEW keyword the name search starts at the beginning of the DDL.
        return 0;
    }

    /**
     * Trying to find out the position in the DDL where the view name ends.
     * This can include fully-qualified names (db.schema.view) and quoted identifiers.
     */
    private int findViewNameEndIndex(String upperDdl, String upperViewName, int searchStartIndex) {
        // A dotted part counts only if it equals the view name, bare or double-quoted, and
        // Pattern.quote keeps regex characters in the name literal. In DB.SCH.V the match is the
        // final V, and its end is still where the name ends.
        String namePattern = "(?:" + Pattern.quote(upperViewName) + "|\"" + Pattern.quote(upperViewName) + "\")";
        String qualifiedNamePattern = namePattern + "(?:\\." + namePattern + ")*";

        Matcher matcher = Pattern.compile(qualifiedNamePattern).matcher(upperDdl);
        if (matcher.find(searchStartIndex)) {
            return matcher.end();
        }

        return searchStartIndex;
    }

    private void enrichWithRowAccessPolicy(SnowflakeView view, Schema schema, Database database, Executor executor)
            throws DatabaseException {
        String catalogName = schema.getCatalogName();
        String schemaName = schema.getName();
        String viewName = view.getName();

        String fullyQualifiedViewName = database.escapeObjectName(
            catalogName,
            schemaName,
            viewName,
            SnowflakeView.class
        );

        // The name is embedded in a string literal, so single quotes are doubled
        String sql = String.format("""
            SELECT POLICY_DB, POLICY_SCHEMA, POLICY_NAME, REF_ARG_COLUMN_NAMES
            FROM TABLE(INFORMATION_SCHEMA.POLICY_REFERENCES(REF_ENTITY_NAME => '%s', REF_ENTITY_DOMAIN => 'VIEW'))
            WHERE POLICY_KIND = 'ROW_ACCESS_POLICY'
            """, fullyQualifiedViewName.replace("'", "''"));


        List<Map<String, ?>> rows = executor.queryForList(new RawParameterizedSqlStatement(sql));

        // Only the first policy reference is used. Its name parts are joined as DB.SCHEMA.NAME
        // without escaping.
        if (!rows.isEmpty()) {
            Map<String, ?> row = rows.get(0);
            String policyDb = (String) row.get("POLICY_DB");
            String policySchema = (String) row.get("POLICY_SCHEMA");
            String policyName = (String) row.get("POLICY_NAME");
            String refArgColumnNames = (String) row.get("REF_ARG_COLUMN_NAMES");

            String fullyQualifiedPolicyName = String.format("%s.%s.%s", policyDb, policySchema, policyName);
            view.setRowAccessPolicy(fullyQualifiedPolicyName);

            List<String> columns = parseRefArgColumnNames(refArgColumnNames);
            if (!columns.isEmpty()) {
                view.setRowAccessPolicyColumns(columns);
            }
        }
    }

    private List<String> parseRefArgColumnNames(String refArgColumnNames) {
        if (StringUtils.isBlank(refArgColumnNames)) {
            // Blank input yields an immutable empty list. Input without brackets yields an empty
            // mutable list.
            return List.of();
        }

        List<String> columns = new ArrayList<>();

        Matcher bracketMatcher = BRACKET_CONTENT_PATTERN.matcher(refArgColumnNames);
        if (bracketMatcher.find()) {
            String columnsStr = bracketMatcher.group(1);
            if (columnsStr != null && !columnsStr.isBlank()) {
                for (String col : columnsStr.split(",")) {
                    String trimmedCol = SURROUNDING_QUOTES_PATTERN.matcher(col.trim()).replaceAll("");
                    if (!trimmedCol.isEmpty()) {
                        columns.add(trimmedCol);
                    }
                }
            }
        }

        return columns;
    }
}
