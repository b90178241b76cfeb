// Stand-in for the host framework (not the host's code): orders the objects of a database by
// what they depend on, for a database it supports. Objects are named "SCHEMA.NAME" in the graph.
package liquibase.diff.output.changelog;

import java.util.List;

import liquibase.database.Database;
import liquibase.structure.DatabaseObject;
import liquibase.util.DependencyUtil;

public interface DatabaseDependencyParser {

    boolean supports(Database database);

    /**
     * Orders objects no edge relates: a lower rank comes first.
     */
    int getTypeRank(DatabaseObject obj);

    void addSystemCatalogDependencies(DependencyUtil.DependencyGraph graph, List<String> schemas);

    void addViewDependencies(DependencyUtil.DependencyGraph graph, List<String> schemas);

    void addStoredProcedureDependencies(DependencyUtil.DependencyGraph graph, List<String> schemas);

    void calculateDependencyLevels(DependencyUtil.DependencyGraph graph, List<String> schemas);

    String convertStoredLogicObjectName(String schemaName, String objectName);
}
