// Stand-in for the host framework (not the host's code): a schema within a catalog.
package liquibase.structure.core;

import java.util.ArrayList;
import java.util.List;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;

public class Schema extends AbstractDatabaseObject {

    private final List<DatabaseObject> databaseObjects = new ArrayList<>();

    public Schema() {
    }

    public Schema(Catalog catalog, String name) {
        setName(name);
        setAttribute("catalog", catalog);
    }

    public Schema(String catalog, String name) {
        this(catalog == null ? null : new Catalog(catalog), name);
    }

    public Catalog getCatalog() {
        return getAttribute("catalog", Catalog.class);
    }

    public String getCatalogName() {
        return getCatalog() == null ? null : getCatalog().getName();
    }

    @Override
    public Schema getSchema() {
        return this;
    }

    public CatalogAndSchema toCatalogAndSchema() {
        return new CatalogAndSchema(getCatalogName(), getName());
    }

    /**
     * Keeps an object a snapshot found in this schema.
     */
    public void addDatabaseObject(DatabaseObject databaseObject) {
        databaseObjects.add(databaseObject);
    }

    public <T extends DatabaseObject> List<T> getDatabaseObjects(Class<T> type) {
        // Unlike the host, which keeps one set per exact class, this keeps every addition,
        // duplicates included, and also returns instances of subclasses.
        return databaseObjects.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
