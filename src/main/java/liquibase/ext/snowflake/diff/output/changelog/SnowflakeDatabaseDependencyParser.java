/*
 * Builds dependency edges between Snowflake database objects so Liquibase can order generated
 * changes, and assigns each object type a fixed rank for cases it cannot analyse. Each add method
 * reads the reference and comparison snapshots from the current Scope under the keys
 * "referenceSnapshot" and "comparisonSnapshot", and adds nothing when neither is present. Every
 * node is an uppercased "SCHEMA.NAME" string, and each edge runs from the object that must exist
 * first to the object that uses it. Foreign keys come from snapshot metadata, while view, dynamic
 * table and stored logic edges come from regex matches over SQL text, checked against names
 * collected from the same snapshots. The add methods share no instance state; each rebuilds its
 * own lookup maps, so they can be called in any order.
 */
package liquibase.ext.snowflake.diff.output.changelog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.diff.output.changelog.DatabaseDependencyParser;
import liquibase.ext.snowflake.structure.SnowflakeDynamicTable;
import liquibase.ext.snowflake.structure.SnowflakeForeignKey;
import liquibase.ext.snowflake.structure.SnowflakePrimaryKey;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeStandardTableColumn;
import liquibase.ext.snowflake.structure.SnowflakeTask;
import liquibase.ext.snowflake.structure.SnowflakeView;
import liquibase.license.LicenseServiceUtils;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.structure.DatabaseObject;
import liquibase.structure.DatabaseObjectCollection;
import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.Sequence;
import liquibase.structure.core.StoredDatabaseLogic;
import liquibase.structure.core.Table;
import liquibase.structure.core.View;
import liquibase.util.DependencyUtil;

/**
 * Snowflake-specific implementation of {@link DatabaseDependencyParser}.
 *
 * <p>This parser provides dependency-aware ordering for Snowflake databases by:
 * <ul>
 *   <li>Extracting foreign key dependencies from database snapshots</li>
 *   <li>Parsing view and dynamic table definitions to identify dependencies on other views and functions</li>
 *   <li>Parsing stored procedure/function bodies to identify procedure-to-procedure calls and view references</li>
 *   <li>Using object type ranking as a fallback for non-analyzable dependencies</li>
 * </ul>
 *
 * <p>The parser uses regex-based SQL analysis for views and stored procedures.
 */
public class SnowflakeDatabaseDependencyParser implements DatabaseDependencyParser {

    /** SQL keywords to filter from regex-matched identifiers. */
    private static final Set<String> SQL_KEYWORDS = createSqlKeywordSet();

    /** Matches FROM/JOIN clauses with schema-qualified names: FROM SCHEMA.TABLE or JOIN SCHEMA.TABLE. */
    private static final Pattern VIEW_QUALIFIED_PATTERN = Pattern.compile(
            "(?i)(?:FROM|LEFT\\s+JOIN|RIGHT\\s+JOIN|INNER\\s+JOIN|JOIN)\\s*\\(?\"?([A-Za-z_][A-Za-z0-9_$]*)\"?\\.\"?([A-Za-z_][A-Za-z0-9_$]*)\"?");

    /** Matches unqualified FROM/JOIN references. */
    private static final Pattern VIEW_SIMPLE_PATTERN = Pattern.compile(
            "(?i)(?:FROM|JOIN)\\s+\"?([A-Za-z_][A-Za-z0-9_$]+)\"?(?:\\s+(?:AS\\s+)?[A-Za-z_])?");

    /** Matches subquery FROM references: (SELECT ... FROM VIEW_NAME). */
    private static final Pattern VIEW_SUBQUERY_PATTERN = Pattern.compile(
            "\\(\\s*SELECT\\s+.*?FROM\\s+\"?([A-Za-z_][A-Za-z0-9_$]+)\"?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Matches unqualified function calls: FUNCTION_NAME(. */
    private static final Pattern FUNC_CALL_PATTERN = Pattern.compile(
            "(?i)\\b([A-Za-z_][A-Za-z0-9_$]*)\\s*\\(");

    /** Matches schema-qualified function calls: SCHEMA.FUNC_NAME(. */
    private static final Pattern FUNC_QUALIFIED_PATTERN = Pattern.compile(
            "(?i)\\b([A-Za-z_][A-Za-z0-9_$]*)\\.([A-Za-z_][A-Za-z0-9_$]*)\\s*\\(");

    /** Matches CALL statements: CALL SCHEMA.PROC_NAME. */
    private static final Pattern CALL_PATTERN = Pattern.compile(
            "(?i)\\bCALL\\s+([A-Za-z_][A-Za-z0-9_$.]*)");

    /**
     * Checks the Pro license before the database type, so a Snowflake database is still
     * unsupported without a valid license.
     */
    @Override
    public boolean supports(Database database) {
        if (!LicenseServiceUtils.isProLicenseValid()) {
            return false;
        }
        return database instanceof SnowflakeDatabase;
    }

    /**
     * Returns a fixed rank for each object category: 20 for sequences, 30 for tables, 32 for
     * columns, 40 for keys, 50 for indexes, 75 for views and stored logic, and 90 for tasks and
     * triggers. Null gets 99 and any unmatched type gets 50. The checks run top to bottom and the
     * first match wins.
     */
    @Override
    public int getTypeRank(final DatabaseObject obj) {
        if (obj == null) {
            return 99;
        }

        if (obj instanceof Sequence) {
            return 20;
        } else if (obj instanceof Table) {
            return 30;
        } else if (obj instanceof Column) {
            return 32;
        } else if (obj instanceof ForeignKey) {
            return 40;
        } else if (obj instanceof Index) {
            return 50;
        } else if (obj instanceof StoredDatabaseLogic) {
            return 75;
        } else if (obj instanceof View) {
            return 75;
        }
        // These Snowflake-specific tests are reached only when none of the core instanceof tests
        // above matched, so a Snowflake class that extends one of those core types takes the core
        // rank.
        if (obj instanceof SnowflakeStandardTable) {
            return 30;
        } else if (obj instanceof SnowflakeStandardTableColumn) {
            return 32;
        } else if ((obj instanceof SnowflakeForeignKey) || (obj instanceof SnowflakePrimaryKey)) {
            return 40;
        } else if (obj instanceof SnowflakeDynamicTable) {
            return 75;
        } else if (obj instanceof SnowflakeView) {
            return 75;
        } else if (obj instanceof SnowflakeTask) {
            return 90;
        } else if (("Function".equals(obj.getClass().getSimpleName())) ||
                ("Procedure".equals(obj.getClass().getSimpleName()))) {
            // Function and procedure are matched by simple class name, so a class with either
            // simple name from any package ranks 75, and a class named Trigger ranks 90.
            return 75;
        } else if ("Trigger".equals(obj.getClass().getSimpleName())) {
            return 90;
        }

        // Any type not listed falls through to 50, the same rank as an index.
        return 50;
    }

    /**
     * Adds parent-table to child-table edges for every foreign key found in either snapshot,
     * limited to the given schemas. Failures are logged as a warning and leave type ranking as the
     * only ordering.
     */
    @Override
    public void addSystemCatalogDependencies(final DependencyUtil.DependencyGraph graph, final List<String> schemas) {
        Scope.getCurrentScope().getLog(getClass()).fine("Extracting Snowflake FK dependencies from snapshots");

        // A null or empty schema list returns before any snapshot is read, so no foreign key edges
        // are added.
        if ((schemas == null) || schemas.isEmpty()) {
            return;
        }

        // Any exception is caught here, so edges added before the failure remain in the graph, but
        // the count is not logged.
        try {
            DatabaseSnapshot referenceSnapshot = Scope.getCurrentScope().get("referenceSnapshot", DatabaseSnapshot.class);
            DatabaseSnapshot comparisonSnapshot = Scope.getCurrentScope().get("comparisonSnapshot", DatabaseSnapshot.class);

            int addedCount = 0;

            // The count is the number of graph.add calls. A foreign key present in both snapshots
            // therefore adds 2 to the logged total.
            addedCount += addForeignKeyDepsFromSnapshot(graph, referenceSnapshot, schemas);
            addedCount += addForeignKeyDepsFromSnapshot(graph, comparisonSnapshot, schemas);

            Scope.getCurrentScope().getLog(getClass()).info("Added " + addedCount + " Snowflake foreign key dependencies");

        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).warning(
                    "Error extracting Snowflake FK dependencies: " + e.getMessage() + ". Falling back to type ranking only.");
        }
    }

    /** Extracts foreign key dependencies from both standard and Snowflake-specific FK types. */
    private int addForeignKeyDepsFromSnapshot(final DependencyUtil.DependencyGraph graph, final DatabaseSnapshot snapshot,
                final List<String> schemas) {
        // A missing snapshot contributes nothing. Callers pass both snapshots unconditionally, so
        // either one may be null.
        if (snapshot == null) {
            return 0;
        }

        int addedCount = 0;

        // Each core foreign key yields an edge from the referenced table to the referencing table.
        // For example, a key on sales.order_items that references sales.orders calls
        // graph.add("SALES.ORDERS", "SALES.ORDER_ITEMS").
        for (ForeignKey fk : snapshot.get(ForeignKey.class)) {
            String childTable = buildForeignKeyChildName(fk, schemas);
            String parentTable = buildForeignKeyParentName(fk, schemas);

            // Both ends must lie in the requested schemas. A self-referencing key is skipped
            // because it would make a table depend on itself.
            if ((childTable != null) && (parentTable != null) && !childTable.equals(parentTable)) {
                graph.add(parentTable, childTable);
                addedCount++;
            }
        }

        // Snowflake foreign key objects are read in a separate pass over the snapshot's raw object
        // collection and added to the same count.
        addedCount += addSnowflakeForeignKeyDeps(graph, snapshot, schemas);

        return addedCount;
    }

    /**
     * Builds the child key from the table that owns the foreign key. It returns null when the
     * table or its schema is missing, or when the schema is outside the list; otherwise it returns
     * the uppercased SCHEMA.TABLE string.
     */
    private String buildForeignKeyChildName(final ForeignKey fk, final List<String> schemas) {
        if ((fk.getForeignKeyTable() == null) || (fk.getForeignKeyTable().getSchema() == null)) {
            return null;
        }
        String schemaName = fk.getForeignKeyTable().getSchema().getName();
        if ((schemaName == null) || !schemasContain(schemas, schemaName)) {
            return null;
        }
        return schemaName.toUpperCase() + "." + fk.getForeignKeyTable().getName().toUpperCase();
    }

    /**
     * Mirrors the child-name builder, but uses the referenced primary key table.
     */
    private String buildForeignKeyParentName(final ForeignKey fk, final List<String> schemas) {
        if ((fk.getPrimaryKeyTable() == null) || (fk.getPrimaryKeyTable().getSchema() == null)) {
            return null;
        }
        String schemaName = fk.getPrimaryKeyTable().getSchema().getName();
        if ((schemaName == null) || !schemasContain(schemas, schemaName)) {
            return null;
        }
        return schemaName.toUpperCase() + "." + fk.getPrimaryKeyTable().getName().toUpperCase();
    }

    /** Extracts Snowflake-specific foreign key dependencies from DatabaseObjectCollection. */
    private int addSnowflakeForeignKeyDeps(final DependencyUtil.DependencyGraph graph, final DatabaseSnapshot snapshot,
                final List<String> schemas) {
        // Reads the snapshot's "objects" field, which maps each object class to its instances.
        // Only the entry whose key is exactly SnowflakeForeignKey is used, so instances stored
        // under any other class key are skipped. An exception is logged at fine level and returns
        // the count so far, and edges already added remain.
        int addedCount = 0;

        try {
            Object objectCollectionField = snapshot.getSerializableFieldValue("objects");

            if (!(objectCollectionField instanceof DatabaseObjectCollection)) {
                return addedCount;
            }

            DatabaseObjectCollection objectCollection = (DatabaseObjectCollection) objectCollectionField;
            Map<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> objectMap = objectCollection.toMap();

            for (Map.Entry<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> entry : objectMap.entrySet()) {
                // The class key is compared with equals, not isAssignableFrom, so only the exact
                // SnowflakeForeignKey key qualifies.
                if (!SnowflakeForeignKey.class.equals(entry.getKey())) {
                    continue;
                }

                for (DatabaseObject obj : entry.getValue()) {
                    String childTable = getSnowflakeFkChildName(obj, schemas);
                    String parentTable = getSnowflakeFkParentName(obj, schemas);

                    if ((childTable != null) && (parentTable != null) && !childTable.equals(parentTable)) {
                        graph.add(parentTable, childTable);
                        addedCount++;
                    }
                }
            }

        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).fine("Error extracting SnowflakeForeignKey deps: " + e.getMessage());
        }

        return addedCount;
    }

    /**
     * The schema comes from the foreign key object itself, and the table name comes from its first
     * containing object. A null or empty containing array, or a null first element or name, yields
     * null and no edge.
     */
    private String getSnowflakeFkChildName(final DatabaseObject fkObj, final List<String> schemas) {
        if (fkObj.getSchema() == null) {
            return null;
        }
        String schemaName = fkObj.getSchema().getName();
        if ((schemaName == null) || !schemasContain(schemas, schemaName)) {
            return null;
        }
        DatabaseObject[] containing = fkObj.getContainingObjects();
        if ((containing == null) || (containing.length == 0) || (containing[0] == null)) {
            return null;
        }
        String tableName = containing[0].getName();
        if (tableName == null) {
            return null;
        }
        return schemaName.toUpperCase() + "." + tableName.toUpperCase();
    }

    /**
     * The parent is read from the serializable fields "primaryKeySchema" and "primaryKeyTable".
     * Both must be Strings, and the schema must be in the list. Any exception returns null, so a
     * malformed key drops only its own edge.
     */
    private String getSnowflakeFkParentName(final DatabaseObject fkObj, final List<String> schemas) {
        try {
            Object pkSchema = fkObj.getSerializableFieldValue("primaryKeySchema");
            Object pkTable = fkObj.getSerializableFieldValue("primaryKeyTable");

            if (!(pkSchema instanceof String) || !(pkTable instanceof String)) {
                return null;
            }

            String pkSchemaStr = (String) pkSchema;
            String pkTableStr = (String) pkTable;

            if (!schemasContain(schemas, pkSchemaStr)) {
                return null;
            }

            return pkSchemaStr.toUpperCase() + "." + pkTableStr.toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gathers view, Snowflake view and dynamic table definitions plus stored logic names from both
     * snapshots, then scans each definition. For every referenced object it adds an edge from that
     * object to the view that uses it.
     */
    @Override
    public void addViewDependencies(final DependencyUtil.DependencyGraph graph, final List<String> schemas) {
        try {
            DatabaseSnapshot referenceSnapshot = Scope.getCurrentScope().get("referenceSnapshot", DatabaseSnapshot.class);
            DatabaseSnapshot comparisonSnapshot = Scope.getCurrentScope().get("comparisonSnapshot", DatabaseSnapshot.class);

            // allViewDefs maps uppercased SCHEMA.NAME to its SQL text. viewNameSet holds bare
            // uppercased names from every schema and serves as a quick filter before a full key is
            // built and looked up.
            Map<String, String> allViewDefs = new HashMap<>();
            Set<String> viewNameSet = new HashSet<>();
            // The order of these calls matters, because later puts overwrite earlier definitions
            // for the same key. Comparison beats reference, Snowflake views beat core views, and a
            // dynamic table query beats both.
            collectCoreViews(referenceSnapshot, schemas, allViewDefs, viewNameSet);
            collectCoreViews(comparisonSnapshot, schemas, allViewDefs, viewNameSet);
            collectSnowflakeViews(referenceSnapshot, schemas, allViewDefs, viewNameSet);
            collectSnowflakeViews(comparisonSnapshot, schemas, allViewDefs, viewNameSet);
            collectDynamicTables(referenceSnapshot, schemas, allViewDefs, viewNameSet);
            collectDynamicTables(comparisonSnapshot, schemas, allViewDefs, viewNameSet);

            // Function and procedure names are collected so that calls inside view definitions can
            // be linked to the stored logic they use.
            Map<String, StoredDatabaseLogic> logicMap = new HashMap<>();
            Set<String> funcNameSet = new HashSet<>();
            collectStoredLogicNames(referenceSnapshot, schemas, logicMap, funcNameSet);
            collectStoredLogicNames(comparisonSnapshot, schemas, logicMap, funcNameSet);

            int addedCount = 0;

            for (Map.Entry<String, String> entry : allViewDefs.entrySet()) {
                String viewFullName = entry.getKey();
                String definition = entry.getValue();

                // A view with a null or blank definition gets no outgoing scan. Its key stays in
                // allViewDefs, so other views can still depend on it.
                if ((definition == null) || definition.trim().isEmpty()) {
                    continue;
                }

                // Everything before the first dot is the view's schema, used to resolve
                // unqualified references. For example, "SALES.V2" gives "SALES".
                String schemaName = viewFullName.substring(0, viewFullName.indexOf('.'));
                addedCount += parseViewDependencies(graph, viewFullName, definition, viewNameSet, allViewDefs, schemaName, funcNameSet, logicMap);
            }

            Scope.getCurrentScope().getLog(getClass()).info("Added " + addedCount + " Snowflake view/dynamic table dependencies");

        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).warning(
                    "Error parsing Snowflake view dependencies: " + e.getMessage() + ". Falling back to type ranking only.");
        }
    }

    /** Collects core {@link View} objects from a snapshot into name and definition maps. */
    private void collectCoreViews(final DatabaseSnapshot snapshot, final List<String> schemas,
                final Map<String, String> allViewDefs, final Set<String> viewNameSet) {
        // A null snapshot is skipped. A view whose definition is null is still stored, so it
        // remains a valid dependency target.
        if (snapshot == null) {
            return;
        }
        for (View view : snapshot.get(View.class)) {
            if ((view.getSchema() == null) || !schemasContain(schemas, view.getSchema().getName())) {
                continue;
            }

            // For example, schema sales and view v1 give the key "SALES.V1" and add "V1" to the
            // bare name set.
            String fullName = view.getSchema().getName().toUpperCase() + "." + view.getName().toUpperCase();
            allViewDefs.put(fullName, view.getDefinition());
            viewNameSet.add(view.getName().toUpperCase());
        }
    }

    /** Collects Snowflake-specific views ({@code SnowflakeView}) from a snapshot. */
    private void collectSnowflakeViews(final DatabaseSnapshot snapshot, final List<String> schemas,
                final Map<String, String> allViewDefs, final Set<String> viewNameSet) {
        // Reads SnowflakeView instances through the raw object collection using the exact class
        // key. The bare name is added even when no String definition exists, but then no key is
        // stored, so the view can be a target only if another collector stored the same key.
        if (snapshot == null) {
            return;
        }
        try {
            Object objectCollectionField = snapshot.getSerializableFieldValue("objects");
            if (!(objectCollectionField instanceof DatabaseObjectCollection)) {
                return;
            }
            DatabaseObjectCollection objectCollection = (DatabaseObjectCollection) objectCollectionField;
            Map<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> objectMap = objectCollection.toMap();

            for (Map.Entry<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> entry : objectMap.entrySet()) {
                if (!SnowflakeView.class.equals(entry.getKey())) {
                    continue;
                }
                for (DatabaseObject obj : entry.getValue()) {
                    if ((obj.getSchema() == null) || !schemasContain(schemas, obj.getSchema().getName())) {
                        continue;
                    }
                    String fullName = obj.getSchema().getName().toUpperCase() + "." + obj.getName().toUpperCase();
                    try {
                        Object def = obj.getSerializableFieldValue("definition");
                        if (def instanceof String) {
                            allViewDefs.put(fullName, (String) def);
                        }
                    } catch (Exception ignored) {
                        // View definition not available
                    }
                    viewNameSet.add(obj.getName().toUpperCase());
                }
            }
        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).fine("Error collecting SnowflakeView objects: " + e.getMessage());
        }
    }

    /** Collects stored logic objects (functions and procedures) from a snapshot. */
    private void collectStoredLogicNames(final DatabaseSnapshot snapshot, final List<String> schemas,
                final Map<String, StoredDatabaseLogic> logicMap, final Set<String> funcNameSet) {
        // Delegates to getStoredLogicFromSnapshot, which handles a null snapshot. Overloads
        // collapse: "F(NUMBER)" and "F(VARCHAR)" in schema sales both map to "SALES.F", and the
        // later one wins in logicMap.
        for (StoredDatabaseLogic logic : getStoredLogicFromSnapshot(snapshot)) {
            if ((logic.getSchema() == null) || !schemasContain(schemas, logic.getSchema().getName())) {
                continue;
            }
            String baseName = stripParameters(logic.getName()).toUpperCase();
            String fullName = logic.getSchema().getName().toUpperCase() + "." + baseName;
            logicMap.put(fullName, logic);
            funcNameSet.add(baseName);
        }
    }

    /** Collects {@code SnowflakeDynamicTable} objects and their queries from a snapshot. */
    private void collectDynamicTables(final DatabaseSnapshot snapshot, final List<String> schemas,
                final Map<String, String> allViewDefs, final Set<String> viewNameSet) {
        // A dynamic table's "query" field is stored as its definition, so dynamic tables are
        // parsed and targeted exactly like views.
        if (snapshot == null) {
            return;
        }
        try {
            Object objectCollectionField = snapshot.getSerializableFieldValue("objects");
            if (!(objectCollectionField instanceof DatabaseObjectCollection)) {
                return;
            }
            DatabaseObjectCollection objectCollection = (DatabaseObjectCollection) objectCollectionField;
            Map<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> objectMap = objectCollection.toMap();

            for (Map.Entry<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> entry : objectMap.entrySet()) {
                if (!SnowflakeDynamicTable.class.equals(entry.getKey())) {
                    continue;
                }
                for (DatabaseObject obj : entry.getValue()) {
                    if ((obj.getSchema() == null) || !schemasContain(schemas, obj.getSchema().getName())) {
                        continue;
                    }
                    String fullName = obj.getSchema().getName().toUpperCase() + "." + obj.getName().toUpperCase();
                    try {
                        Object query = obj.getSerializableFieldValue("query");
                        if (query instanceof String) {
                            allViewDefs.put(fullName, (String) query);
                        }
                    } catch (Exception ignored) {
                        // Query not available
                    }
                    viewNameSet.add(obj.getName().toUpperCase());
                }
            }
        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).fine(
                    "Error collecting SnowflakeDynamicTable objects: " + e.getMessage());
        }
    }

    /**
     * Parses a view definition to detect dependencies on other views, dynamic tables, and functions.
     *
     * @return number of dependencies found
     */
    private int parseViewDependencies(final DependencyUtil.DependencyGraph graph, final String viewFullName,
                final String definition, final Set<String> viewNameSet, final Map<String, String> allViewDefs, final String schemaName,
                final Set<String> funcNameSet, final Map<String, StoredDatabaseLogic> logicMap) {
        // One foundDeps set is shared across all five passes, so an object matched by several
        // patterns gets one edge, and the return value is the number of distinct dependencies. An
        // exception logs a warning and returns 0, but edges added before it remain.
        try {
            Set<String> foundDeps = new HashSet<>();

            // Handle view/dynamic table dependencies
            matchViewPattern(graph, viewFullName, definition, VIEW_QUALIFIED_PATTERN, viewNameSet, allViewDefs, foundDeps, schemaName, true);
            // The simple pattern also runs over qualified text. In "FROM sales.v1" it captures
            // "SALES", which becomes an edge only if some view is itself named SALES.
            matchViewPattern(graph, viewFullName, definition, VIEW_SIMPLE_PATTERN, viewNameSet, allViewDefs, foundDeps, schemaName, false);
            matchViewPattern(graph, viewFullName, definition, VIEW_SUBQUERY_PATTERN, viewNameSet, allViewDefs, foundDeps, schemaName, false);

            // Handle function dependencies (functions referenced in view definitions)
            matchFuncPatternInView(graph, viewFullName, definition, FUNC_CALL_PATTERN, funcNameSet, logicMap, foundDeps, schemaName, false);
            // The unqualified pass is the one that may pick up keywords and built-ins such as
            // COUNT(. Both function passes drop any name found in the keyword set or missing from
            // funcNameSet.
            matchFuncPatternInView(graph, viewFullName, definition, FUNC_QUALIFIED_PATTERN, funcNameSet, logicMap, foundDeps, schemaName, true);

            return foundDeps.size();
        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).warning(
                    "Error parsing view definition for " + viewFullName + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * Resolves each regex match to a known view key. The qualified branch uses the captured
     * schema. The unqualified branch assumes the referencing view's own schema, so a same-named
     * view in another schema is never chosen.
     */
    private void matchViewPattern(final DependencyUtil.DependencyGraph graph, final String viewFullName,
                final String definition, final Pattern pattern, final Set<String> viewNameSet,
                final Map<String, String> allViewDefs, final Set<String> foundDeps, final String schemaName,
                final boolean hasSchemaCapture) {
        Matcher matcher = pattern.matcher(definition);
        while (matcher.find()) {
            String referencedView = null;
            // Group 1 is the schema and group 2 the name. The bare name must appear in
            // viewNameSet, and the exact SCHEMA.NAME key must exist in allViewDefs.
            if (hasSchemaCapture && (matcher.groupCount() >= 2)) {
                String refSchema = matcher.group(1).trim().toUpperCase();
                String refName = matcher.group(2).trim().toUpperCase();
                if (!isSqlKeyword(refName) && viewNameSet.contains(refName)) {
                    String candidate = refSchema + "." + refName;
                    if (allViewDefs.containsKey(candidate)) {
                        referencedView = candidate;
                    }
                }
            } else {
                // For example, view SALES.V2 with "SELECT * FROM v1 a" captures "V1". "V1" is in
                // viewNameSet and "SALES.V1" is a known key, so the reference resolves to
                // SALES.V1.
                String refName = matcher.group(1).trim().toUpperCase();
                if (!isSqlKeyword(refName) && viewNameSet.contains(refName)) {
                    String candidate = schemaName.toUpperCase() + "." + refName;
                    if (allViewDefs.containsKey(candidate)) {
                        referencedView = candidate;
                    }
                }
            }
            // A view that references itself is skipped. Because foundDeps.add returns false on a
            // repeat, each target adds one edge per view, from the referenced view to the
            // referencing one.
            if ((referencedView != null) && !referencedView.equals(viewFullName) && foundDeps.add(referencedView)) {
                graph.add(referencedView, viewFullName);
                Scope.getCurrentScope().getLog(getClass()).fine(
                        "Added Snowflake view dependency: " + referencedView + " -> " + viewFullName);
            }
        }
    }

    /** Parses a view/dynamic table definition to detect function references. */
    private void matchFuncPatternInView(final DependencyUtil.DependencyGraph graph, final String viewFullName,
                final String definition, final Pattern pattern, final Set<String> funcNameSet,
                final Map<String, StoredDatabaseLogic> logicMap, final Set<String> foundDeps,
                final String schemaName, final boolean hasSchemaCapture) {
        // Uses the same resolution rules as matchViewPattern, but looks names up in funcNameSet
        // and logicMap. Unlike the view matcher, it has no check that skips a match equal to the
        // view's own name.
        Matcher matcher = pattern.matcher(definition);
        while (matcher.find()) {
            String referencedFunc = null;
            if (hasSchemaCapture && (matcher.groupCount() >= 2)) {
                String refSchema = matcher.group(1).trim().toUpperCase();
                String funcName = matcher.group(2).trim().toUpperCase();
                if (!isSqlKeyword(funcName) && funcNameSet.contains(funcName)) {
                    String candidate = refSchema + "." + funcName;
                    if (logicMap.containsKey(candidate)) {
                        referencedFunc = candidate;
                    }
                }
            } else {
                String funcName = matcher.group(1).trim().toUpperCase();
                if (!isSqlKeyword(funcName) && funcNameSet.contains(funcName)) {
                    String candidate = schemaName.toUpperCase() + "." + funcName;
                    if (logicMap.containsKey(candidate)) {
                        referencedFunc = candidate;
                    }
                }
            }
            // The edge runs from the function to the view, so the function is ordered first.
            // foundDeps is shared with the view passes, so each key adds one edge.
            if ((referencedFunc != null) && foundDeps.add(referencedFunc)) {
                graph.add(referencedFunc, viewFullName);
                Scope.getCurrentScope().getLog(getClass()).fine(
                        "Added Snowflake view->function dependency: " + referencedFunc + " -> " + viewFullName);
            }
        }
    }

    /**
     * Scans the body of every in-scope function and procedure. It adds an edge from each called
     * function or procedure, and from each referenced view or dynamic table, to the logic whose
     * body contains the reference.
     */
    @Override
    public void addStoredProcedureDependencies(final DependencyUtil.DependencyGraph graph, final List<String> schemas) {
        try {
            DatabaseSnapshot referenceSnapshot = Scope.getCurrentScope().get("referenceSnapshot", DatabaseSnapshot.class);
            DatabaseSnapshot comparisonSnapshot = Scope.getCurrentScope().get("comparisonSnapshot", DatabaseSnapshot.class);

            Set<StoredDatabaseLogic> allStoredLogic = new HashSet<>();

            if (referenceSnapshot != null) {
                allStoredLogic.addAll(getStoredLogicFromSnapshot(referenceSnapshot));
            }
            if (comparisonSnapshot != null) {
                allStoredLogic.addAll(getStoredLogicFromSnapshot(comparisonSnapshot));
            }

            // Builds the same name structures as collectStoredLogicNames, but from the merged set.
            // Overloads collapse to one parameterless key.
            Map<String, StoredDatabaseLogic> logicMap = new HashMap<>();
            Set<String> funcNameSet = new HashSet<>();
            for (StoredDatabaseLogic logic : allStoredLogic) {
                if ((logic.getSchema() == null) || !schemasContain(schemas, logic.getSchema().getName())) {
                    continue;
                }
                String baseName = stripParameters(logic.getName()).toUpperCase();
                String fullName = logic.getSchema().getName().toUpperCase() + "." + baseName;
                logicMap.put(fullName, logic);
                funcNameSet.add(baseName);
            }

            // Rebuilds the view maps exactly as in addViewDependencies, so procedure bodies can be
            // matched against views and dynamic tables.
            Map<String, String> allViewDefs = new HashMap<>();
            Set<String> viewNameSet = new HashSet<>();
            collectCoreViews(referenceSnapshot, schemas, allViewDefs, viewNameSet);
            collectCoreViews(comparisonSnapshot, schemas, allViewDefs, viewNameSet);
            collectSnowflakeViews(referenceSnapshot, schemas, allViewDefs, viewNameSet);
            collectSnowflakeViews(comparisonSnapshot, schemas, allViewDefs, viewNameSet);
            collectDynamicTables(referenceSnapshot, schemas, allViewDefs, viewNameSet);
            collectDynamicTables(comparisonSnapshot, schemas, allViewDefs, viewNameSet);

            int addedCount = 0;

            // Overloads share one logicFullName, so edges found in any overload's body land on the
            // same node.
            for (StoredDatabaseLogic logic : allStoredLogic) {
                if ((logic.getSchema() == null) || !schemasContain(schemas, logic.getSchema().getName())) {
                    continue;
                }

                String baseName = stripParameters(logic.getName()).toUpperCase();
                String logicFullName = logic.getSchema().getName().toUpperCase() + "." + baseName;

                String body = logic.getBody();
                // Logic with no body text is skipped as a dependent, but it stays in logicMap, so
                // other bodies can still reference it.
                if ((body == null) || body.trim().isEmpty()) {
                    continue;
                }

                addedCount += parseStoredLogicDependencies(graph, logicFullName, body, funcNameSet, logicMap, viewNameSet, allViewDefs);
            }

            Scope.getCurrentScope().getLog(getClass()).info("Added " + addedCount + " Snowflake stored logic dependencies");

        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).warning(
                    "Error parsing Snowflake stored procedure dependencies: " + e.getMessage() + ". Falling back to type ranking only.");
        }
    }

    /**
     * Parses a stored procedure/function body to detect dependencies on other
     * procedures/functions and views/dynamic tables.
     *
     * @return number of dependencies found
     */
    private int parseStoredLogicDependencies(final DependencyUtil.DependencyGraph graph, final String logicFullName,
                final String body, final Set<String> funcNameSet, final Map<String, StoredDatabaseLogic> logicMap, final Set<String> viewNameSet,
                final Map<String, String> allViewDefs) {
        try {
            Set<String> foundDeps = new HashSet<>();
            // The schema is the prefix of the already uppercased logicFullName, used to resolve
            // unqualified calls.
            String schemaName = logicFullName.substring(0, logicFullName.indexOf('.'));

            // Handle function/procedure dependencies
            matchFuncPattern(graph, logicFullName, body, FUNC_CALL_PATTERN, funcNameSet, logicMap, foundDeps, schemaName, false);
            // Three function passes run: bare NAME(, SCHEMA.NAME( and CALL NAME. Because foundDeps
            // is shared, "CALL P2()" inside SALES.P1 is matched by both the bare-call pass and the
            // CALL pass but adds the single edge SALES.P2 -> SALES.P1.
            matchFuncPattern(graph, logicFullName, body, FUNC_QUALIFIED_PATTERN, funcNameSet, logicMap, foundDeps, schemaName, true);
            matchFuncPattern(graph, logicFullName, body, CALL_PATTERN, funcNameSet, logicMap, foundDeps, schemaName, false);

            // Handle view/dynamic table dependencies in stored procedures
            matchViewPatternInBody(graph, logicFullName, body, VIEW_QUALIFIED_PATTERN, viewNameSet, allViewDefs, foundDeps, schemaName, true);
            // These view passes use the same patterns as the view scan. Unqualified names resolve
            // against the procedure's own schema.
            matchViewPatternInBody(graph, logicFullName, body, VIEW_SIMPLE_PATTERN, viewNameSet, allViewDefs, foundDeps, schemaName, false);
            matchViewPatternInBody(graph, logicFullName, body, VIEW_SUBQUERY_PATTERN, viewNameSet, allViewDefs, foundDeps, schemaName, false);

            return foundDeps.size();
        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).warning(
                    "Error parsing stored logic body for " + logicFullName + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * Resolves function matches like matchFuncPatternInView. The schema is not uppercased again
     * because the caller passes the uppercase prefix of logicFullName.
     */
    private void matchFuncPattern(final DependencyUtil.DependencyGraph graph, final String logicFullName,
                final String body, final Pattern pattern, final Set<String> funcNameSet,
                final Map<String, StoredDatabaseLogic> logicMap, final Set<String> foundDeps,
                final String schemaName, final boolean hasSchemaCapture) {
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            String referencedFunc = null;
            if (hasSchemaCapture && (matcher.groupCount() >= 2)) {
                String refSchema = matcher.group(1).trim().toUpperCase();
                String funcName = matcher.group(2).trim().toUpperCase();
                if (!isSqlKeyword(funcName) && funcNameSet.contains(funcName)) {
                    String candidate = refSchema + "." + funcName;
                    if (logicMap.containsKey(candidate)) {
                        referencedFunc = candidate;
                    }
                }
            } else {
                // CALL_PATTERN is handled by this branch, and its capture may contain dots. A
                // capture such as "SALES.P2" is looked up whole in funcNameSet, which holds only
                // bare names, so only unqualified CALL targets resolve here. A qualified target
                // followed by "(" is caught by the qualified pattern instead.
                String funcName = matcher.group(1).trim().toUpperCase();
                if (!isSqlKeyword(funcName) && funcNameSet.contains(funcName)) {
                    String candidate = schemaName + "." + funcName;
                    if (logicMap.containsKey(candidate)) {
                        referencedFunc = candidate;
                    }
                }
            }
            // A recursive call to itself is skipped, so a procedure never depends on its own node.
            if ((referencedFunc != null) && !referencedFunc.equals(logicFullName) && foundDeps.add(referencedFunc)) {
                graph.add(referencedFunc, logicFullName);
                Scope.getCurrentScope().getLog(getClass()).fine(
                        "Added Snowflake function dependency: " + referencedFunc + " -> " + logicFullName);
            }
        }
    }

    /** Parses a stored logic body for view/dynamic table references. */
    private void matchViewPatternInBody(final DependencyUtil.DependencyGraph graph, final String logicFullName,
                final String body, final Pattern pattern, final Set<String> viewNameSet,
                final Map<String, String> allViewDefs, final Set<String> foundDeps,
                final String schemaName, final boolean hasSchemaCapture) {
        // Edges run from the view or dynamic table to the stored logic that reads it, so the view
        // is ordered before the logic.
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            String referencedView = null;
            if (hasSchemaCapture && (matcher.groupCount() >= 2)) {
                String refSchema = matcher.group(1).trim().toUpperCase();
                String refName = matcher.group(2).trim().toUpperCase();
                if (!isSqlKeyword(refName) && viewNameSet.contains(refName)) {
                    String candidate = refSchema + "." + refName;
                    if (allViewDefs.containsKey(candidate)) {
                        referencedView = candidate;
                    }
                }
            } else {
                String refName = matcher.group(1).trim().toUpperCase();
                if (!isSqlKeyword(refName) && viewNameSet.contains(refName)) {
                    String candidate = schemaName.toUpperCase() + "." + refName;
                    if (allViewDefs.containsKey(candidate)) {
                        referencedView = candidate;
                    }
                }
            }
            if ((referencedView != null) && foundDeps.add(referencedView)) {
                graph.add(referencedView, logicFullName);
                Scope.getCurrentScope().getLog(getClass()).fine(
                        "Added Snowflake function->view dependency: " + referencedView + " -> " + logicFullName);
            }
        }
    }

    /**
     * Leaves the graph unchanged and only logs; ordering beyond the added edges comes from
     * getTypeRank.
     */
    @Override
    public void calculateDependencyLevels(final DependencyUtil.DependencyGraph graph, final List<String> schemas) {
        Scope.getCurrentScope().getLog(getClass()).fine("Snowflake dependency levels calculated via type ranking system");
    }

    /**
     * Drops a parameter list so the name matches the keys built here. For example, ("SALES",
     * "F(NUMBER)") gives "SALES.F". Unlike the internal keys, the result is not uppercased.
     */
    @Override
    public String convertStoredLogicObjectName(final String schemaName, final String objectName) {
        String name = schemaName + "." + objectName;
        // The name is trimmed only when it contains both parentheses and "(" is not the first
        // character. Otherwise schema.objectName is returned unchanged.
        if (objectName.contains("(") && objectName.contains(")")) {
            int parenIndex = objectName.indexOf('(');
            if (parenIndex > 0) {
                name = schemaName + "." + objectName.substring(0, parenIndex);
            }
        }
        return name;
    }

    /** Extracts stored logic objects (functions/procedures) from a snapshot. */
    private Set<StoredDatabaseLogic> getStoredLogicFromSnapshot(final DatabaseSnapshot snapshot) {
        // Selects entries by the simple name of their class key (Function, Procedure or
        // StoredProcedure) and keeps only instances of StoredDatabaseLogic. A null snapshot gives
        // an empty set. An exception is logged and returns whatever was gathered so far.
        Set<StoredDatabaseLogic> result = new HashSet<>();

        if (snapshot == null) {
            return result;
        }

        try {
            Object objectCollectionField = snapshot.getSerializableFieldValue("objects");

            if (objectCollectionField instanceof DatabaseObjectCollection) {
                DatabaseObjectCollection objectCollection = (DatabaseObjectCollection) objectCollectionField;
                Map<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> objectMap = objectCollection.toMap();

                for (Map.Entry<Class<? extends DatabaseObject>, Set<? extends DatabaseObject>> entry : objectMap.entrySet()) {
                    String className = entry.getKey().getSimpleName();

                    if (!"Function".equals(className) && !"Procedure".equals(className) && !"StoredProcedure".equals(className)) {
                        continue;
                    }

                    for (DatabaseObject obj : entry.getValue()) {
                        if (obj instanceof StoredDatabaseLogic) {
                            result.add((StoredDatabaseLogic) obj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Scope.getCurrentScope().getLog(getClass()).warning("Error extracting stored logic from snapshot: " + e.getMessage());
        }

        return result;
    }

    /**
     * Keeps the text before the first "(". For example, "P(VARCHAR, NUMBER)" gives "P". A name
     * starting with "(" or containing none is returned whole, and a null name throws.
     */
    private String stripParameters(final String name) {
        int parenIndex = name.indexOf('(');
        return (parenIndex > 0) ? name.substring(0, parenIndex) : name;
    }

    /**
     * Compares names case-insensitively, so "sales" matches "SALES". A null schemaName never
     * matches because equalsIgnoreCase(null) is false, and a null list throws.
     */
    private boolean schemasContain(final List<String> schemas, final String schemaName) {
        for (String s : schemas) {
            if (s.equalsIgnoreCase(schemaName)) {
                return true;
            }
        }
        return false;
    }

    /** Filters common SQL keywords to avoid treating them as referenced view/function names. */
    private static boolean isSqlKeyword(final String token) {
        // The set also holds many built-in function names, so a user view or function named like
        // an entry, such as HASH or SPLIT, is never matched as a dependency.
        return SQL_KEYWORDS.contains(token.toUpperCase());
    }

    /** Creates the SQL keyword set used by {@link #isSqlKeyword(String)}. */
    private static Set<String> createSqlKeywordSet() {
        // Built once when the class loads. The duplicate "END" collapses in the HashSet, and every
        // entry is uppercase to match the uppercased tokens.
        return new HashSet<>(Arrays.asList(
                "SELECT", "FROM", "WHERE", "JOIN", "INNER", "LEFT", "RIGHT", "OUTER", "ON", "AS",
                "AND", "OR", "IN", "NOT", "NULL", "CASE", "WHEN", "THEN", "ELSE", "END",
                "GROUP", "BY", "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "ALL", "DISTINCT",
                "COUNT", "SUM", "AVG", "MAX", "MIN", "COALESCE", "EXTRACT", "DAY", "MONTH", "YEAR",
                "NOW", "TRUE", "FALSE", "CAST", "VARCHAR", "TEXT", "INTEGER", "BIGINT", "NUMERIC",
                "BOOLEAN", "TIMESTAMP", "DATE", "TIME", "EXISTS", "BETWEEN", "LIKE", "CONCAT",
                "FORMAT", "SET", "INTO", "VALUES", "UPDATE", "DELETE", "INSERT", "CREATE",
                "DROP", "ALTER", "TABLE", "INDEX", "VIEW", "FUNCTION", "PROCEDURE", "TRIGGER",
                "IF", "BEGIN", "END", "RETURN", "RETURNS", "DECLARE", "WHILE", "LOOP",
                "REPEAT", "UNTIL", "FOR", "EACH", "ROW", "AFTER", "BEFORE", "SIGNAL",
                "HANDLER", "CONTINUE", "EXIT",
                "FLATTEN", "LATERAL", "QUALIFY", "PIVOT", "UNPIVOT", "SAMPLE", "TABLESAMPLE",
                "COPY", "STAGE", "WAREHOUSE", "DATABASE", "SCHEMA", "STREAM", "TASK", "PIPE",
                "SHARE", "ROLE", "GRANT", "REVOKE", "SHOW", "DESCRIBE", "EXPLAIN",
                "CURRENT_TIMESTAMP", "CURRENT_DATE", "CURRENT_TIME", "SYSDATE", "GETDATE",
                "DATEADD", "DATEDIFF", "DATE_TRUNC", "DATE_PART", "TO_DATE", "TO_TIMESTAMP",
                "TO_CHAR", "TO_VARCHAR", "TO_NUMBER", "TO_DECIMAL", "TO_DOUBLE", "TO_BOOLEAN",
                "TRY_CAST", "TRY_TO_DATE", "TRY_TO_TIMESTAMP", "TRY_TO_NUMBER",
                "CURRENT_ACCOUNT", "CURRENT_ROLE", "CURRENT_WAREHOUSE", "CURRENT_DATABASE",
                "CURRENT_SCHEMA", "CURRENT_SESSION", "CURRENT_USER", "CURRENT_REGION",
                "IFF", "IFNULL", "NULLIF", "NVL", "NVL2", "ZEROIFNULL",
                "OBJECT_CONSTRUCT", "OBJECT_KEYS", "OBJECT_INSERT", "OBJECT_DELETE",
                "ARRAY_AGG", "ARRAY_CONSTRUCT", "ARRAY_SIZE", "ARRAY_SLICE", "ARRAY_CONTAINS",
                "PARSE_JSON", "PARSE_XML", "TO_JSON", "TO_XML", "TO_VARIANT",
                "SPLIT", "SPLIT_PART", "STRTOK", "REGEXP_REPLACE", "REGEXP_LIKE", "REGEXP_SUBSTR",
                "LENGTH", "UPPER", "LOWER", "TRIM", "LTRIM", "RTRIM", "LPAD", "RPAD",
                "SUBSTR", "SUBSTRING", "REPLACE", "POSITION", "CHARINDEX", "REVERSE",
                "ABS", "SIGN", "MOD", "FLOOR", "CEIL", "CEILING", "ROUND", "TRUNCATE",
                "POWER", "POW", "SQRT", "EXP", "LN", "LOG", "GREATEST", "LEAST",
                "ROW_NUMBER", "RANK", "DENSE_RANK", "NTILE", "LEAD", "LAG",
                "FIRST_VALUE", "LAST_VALUE", "NTH_VALUE", "LISTAGG",
                "HASH", "MD5", "SHA1", "SHA2", "SHA2_HEX",
                "SYSTEM$TYPEOF", "TYPEOF", "IS_NULL_VALUE", "IS_INTEGER", "IS_DECIMAL",
                "EQUAL_NULL", "IDENTIFIER", "OBJECT_CONSTRUCT_KEEP_NULL",
                "GET", "GET_PATH", "CONTAINS", "ENDSWITH", "STARTSWITH",
                "SEQ1", "SEQ2", "SEQ4", "SEQ8", "GENERATOR", "UNIFORM", "RANDOM"
        ));
    }
}
