// Stand-in for the host framework (not the host's code): the database the project renders for.
package liquibase.database;

import liquibase.structure.DatabaseObject;

/**
 * Liquibase's Database declares far more methods; this stub keeps only escaping, changelog table
 * names and default catalog and schema.
 */
public interface Database {

    String escapeObjectName(String objectName, Class<? extends DatabaseObject> objectType);

    String escapeObjectName(String catalogName, String schemaName, String objectName,
                            Class<? extends DatabaseObject> objectType);

    String escapeColumnName(String catalogName, String schemaName, String tableName, String columnName);

    String escapeColumnName(String catalogName, String schemaName, String tableName, String columnName,
                            boolean quoteNamesThatMayBeFunctions);

    String escapeColumnNameList(String columnNames);

    String escapeConstraintName(String constraintName);

    String escapeStringForDatabase(String string);

    String getDatabaseChangeLogTableName();

    String getDatabaseChangeLogLockTableName();

    String getLiquibaseSchemaName();

    String getDefaultCatalogName();

    String getDefaultSchemaName();
}
