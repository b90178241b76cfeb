// Stand-in for the host framework (not the host's code): a schema within a catalog.
package liquibase.structure.core;

import liquibase.structure.AbstractDatabaseObject;

public class Schema extends AbstractDatabaseObject {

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
}
