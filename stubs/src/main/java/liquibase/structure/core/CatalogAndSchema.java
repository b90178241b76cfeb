// Stand-in for the host framework (not the host's code): the catalog and schema names of a
// schema, as a database is asked about them.
package liquibase.structure.core;

import liquibase.database.Database;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class CatalogAndSchema {

    private final String catalogName;
    private final String schemaName;

    /**
     * Fills in the database's default catalog and schema where the names are unset.
     */
    public CatalogAndSchema customize(Database database) {
        return new CatalogAndSchema(catalogName != null ? catalogName : database.getDefaultCatalogName(),
                schemaName != null ? schemaName : database.getDefaultSchemaName());
    }
}
