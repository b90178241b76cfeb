/*
 * Exercises the dependency parser's edge-building steps and its type ranking. Each test puts
 * objects into the reference or comparison snapshot, runs one step inside a scope holding both
 * snapshots, and reads the graph edges, where a key such as S.CUSTOMERS maps to the names that
 * must come after it. Edge names are upper-cased SCHEMA.NAME with any signature dropped, and in
 * these tests only objects in the listed schema, matched regardless of case, produce edges.
 */
package liquibase.ext.snowflake.diff.output.changelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import liquibase.Scope;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.ext.snowflake.structure.SnowflakeDynamicTable;
import liquibase.ext.snowflake.structure.SnowflakeForeignKey;
import liquibase.ext.snowflake.structure.SnowflakePrimaryKey;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeStandardTableColumn;
import liquibase.ext.snowflake.structure.SnowflakeTask;
import liquibase.ext.snowflake.structure.SnowflakeView;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.JdbcDatabaseSnapshot;
import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.DatabaseObjectCollection;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.Schema;
import liquibase.structure.core.Sequence;
import liquibase.structure.core.StoredDatabaseLogic;
import liquibase.structure.core.Table;
import liquibase.structure.core.View;
import liquibase.util.DependencyUtil;

import org.junit.jupiter.api.Test;

/**
 * The parser starts behind the licence check, which always refuses here: its edge-building
 * methods are called directly, on snapshots handed over through the scope as the host does.
 */
class SnowflakeDatabaseDependencyParserTest {

    /**
     * The parser finds functions and procedures by these class names.
     */
    static class Function extends StoredDatabaseLogic {
    }

    static class Procedure extends StoredDatabaseLogic {
    }

    static class Trigger extends AbstractDatabaseObject {
    }

    /**
     * JUnit's default per-method lifecycle rebuilds these fields for each test, so objects added
     * to the snapshots never carry over.
     */
    private final SnowflakeDatabaseDependencyParser parser = new SnowflakeDatabaseDependencyParser();
    private final DatabaseSnapshot reference = new JdbcDatabaseSnapshot(new SnowflakeDatabase());
    private final DatabaseSnapshot comparison = new JdbcDatabaseSnapshot(new SnowflakeDatabase());
    private final Schema schema = new Schema("DB", "S");

    /**
     * Names the object, puts it in schema DB.S and adds it to the snapshot's object collection,
     * reached through the "objects" serializable field, so the parser finds it there.
     */
    private <T extends AbstractDatabaseObject> T found(DatabaseSnapshot snapshot, T object, String name) {
        object.setName(name);
        object.setSchema(schema);
        ((DatabaseObjectCollection) snapshot.getSerializableFieldValue("objects")).add(object);
        return object;
    }

    /**
     * Runs one parser step with the schema list ["s"] inside a child scope carrying both snapshots
     * under the keys the parser reads, then returns the edges the step added.
     */
    private Map<String, Set<String>> edges(BiConsumer<DependencyUtil.DependencyGraph, List<String>> step) {
        DependencyUtil.DependencyGraph graph = new DependencyUtil.DependencyGraph();
        Scope.child(Map.of("referenceSnapshot", reference, "comparisonSnapshot", comparison), () -> step.accept(graph, List.of("s")));
        return graph.getEdges();
    }

    /**
     * A host Table held in no snapshot; it only serves as one end of a foreign key.
     */
    private Table table(String schemaName, String name) {
        Table table = new Table();
        table.setName(name);
        table.setSchema(new Schema("DB", schemaName));
        return table;
    }

    private ForeignKey foreignKey(Table from, Table to) {
        ForeignKey key = found(reference, new ForeignKey(), "FK");
        key.setForeignKeyTable(from);
        key.setPrimaryKeyTable(to);
        return key;
    }

    @Test
    void foreignKeysOrderTheReferencedTableFirst() {
        // Lower-case s.orders is upper-cased, so this edge and the Snowflake key below meet on
        // S.ORDERS.
        foreignKey(table("s", "orders"), table("S", "CUSTOMERS"));
        // A self-reference adds no edge, so NODES is absent from the expected map.
        foreignKey(table("S", "NODES"), table("S", "NODES"));
        // The referenced table is in OTHER, outside the listed schema, so no edge appears; FK_OUT
        // below is left out for the same reason.
        foreignKey(table("S", "ORDERS"), table("OTHER", "REGIONS"));
        SnowflakeStandardTable items = found(comparison, new SnowflakeStandardTable(), "items");
        SnowflakeForeignKey snowflakeKey = found(comparison, new SnowflakeForeignKey(), "FK_ORDER");
        snowflakeKey.setForeignKeyTable(items);
        snowflakeKey.setPrimaryKeySchema("s");
        snowflakeKey.setPrimaryKeyTable("orders");
        SnowflakeForeignKey outside = found(comparison, new SnowflakeForeignKey(), "FK_OUT");
        outside.setForeignKeyTable(items);
        outside.setPrimaryKeySchema("OTHER");
        outside.setPrimaryKeyTable("REGIONS");

        assertEquals(Map.of("S.CUSTOMERS", Set.of("S.ORDERS"), "S.ORDERS", Set.of("S.ITEMS")), edges(parser::addSystemCatalogDependencies));
        // With no schema listed the step adds nothing.
        assertEquals(Map.of(), edges((graph, schemas) -> parser.addSystemCatalogDependencies(graph, List.of())));
    }

    @Test
    void viewsAndDynamicTablesComeAfterWhatTheirDefinitionsRead() {
        // The call add_one(X) links BASE_V to the found function ADD_ONE(NUMBER) with its
        // signature dropped; T is no found object and adds no edge.
        found(reference, new View(), "BASE_V").setDefinition("SELECT add_one(X) FROM T");
        // Both the schema-qualified S.BASE_V and the double-quoted "DT_TOTALS" count as reads.
        found(comparison, new SnowflakeView(), "ORDERS_V").setDefinition("SELECT * FROM S.BASE_V JOIN \"DT_TOTALS\" t ON t.ID = BASE_V.ID");
        // The read of BASE_V after a line break inside a subquery is still found.
        found(reference, new SnowflakeDynamicTable(), "DT_TOTALS").setQuery("SELECT COUNT(*) FROM (SELECT ID\n FROM BASE_V)");
        found(reference, new SnowflakeView(), "EMPTY_V");
        found(reference, new Function(), "ADD_ONE(NUMBER)");
        View other = found(reference, new View(), "OTHER_V");
        // Moved to OTHER after found placed it in S, so its read of BASE_V adds no edge.
        other.setSchema(new Schema("DB", "OTHER"));
        other.setDefinition("SELECT * FROM BASE_V");

        assertEquals(Map.of("S.BASE_V", Set.of("S.ORDERS_V", "S.DT_TOTALS"), "S.DT_TOTALS", Set.of("S.ORDERS_V"), "S.ADD_ONE", Set.of("S.BASE_V")),
                edges(parser::addViewDependencies));
    }

    @Test
    void storedLogicComesAfterWhatItsBodyCallsOrReads() {
        // The lower-case call refresh() and the read of ORDERS_V both put LOAD after them; X is no
        // found object.
        found(reference, new Procedure(), "LOAD(VARCHAR)").setBody("BEGIN CALL refresh(); INSERT INTO X SELECT * FROM ORDERS_V; END");
        // The call of REFRESH inside its own body adds no self-edge.
        found(comparison, new Function(), "REFRESH()").setBody("CALL REFRESH(); SELECT S.ADD_ONE(1)");
        found(comparison, new Function(), "ADD_ONE(NUMBER)").setBody("SELECT HASH(1)");
        found(reference, new Function(), "HASH(NUMBER)").setBody("");
        found(reference, new View(), "ORDERS_V");

        assertEquals(Map.of("S.REFRESH", Set.of("S.LOAD"), "S.ORDERS_V", Set.of("S.LOAD"), "S.ADD_ONE", Set.of("S.REFRESH")),
                edges(parser::addStoredProcedureDependencies));
        // A trailing parenthesised signature is dropped, a bare name is kept, and a name that
        // starts with a parenthesis stays whole.
        assertEquals(List.of("PUBLIC.F", "PUBLIC.G", "PUBLIC.(X)"), List.of(parser.convertStoredLogicObjectName("PUBLIC", "F(NUMBER)"),
                parser.convertStoredLogicObjectName("PUBLIC", "G"), parser.convertStoredLogicObjectName("PUBLIC", "(X)")));
    }

    @Test
    void typesRankWhereNoEdgeOrdersThem() {
        List<DatabaseObject> objects = Arrays.asList(new Sequence(), new SnowflakeStandardTable(), new SnowflakeStandardTableColumn(),
                new ForeignKey(), new SnowflakeForeignKey(), new SnowflakePrimaryKey(), new Index(), new Function(), new SnowflakeView(),
                new SnowflakeDynamicTable(), new Procedure(), new SnowflakeTask(), new Trigger(), new Schema(), null);
        // Traced ranks: Sequence 20, standard table 30, column 32, the three key types 40, Index
        // and Schema 50, function, view, dynamic table and procedure 75, task and Trigger 90, null
        // 99.
        assertEquals(List.of(20, 30, 32, 40, 40, 40, 50, 75, 75, 75, 75, 90, 90, 50, 99), objects.stream().map(parser::getTypeRank).toList());
        // The licence check refuses here, so the parser does not claim the Snowflake database.
        assertFalse(parser.supports(new SnowflakeDatabase()));
    }
}
