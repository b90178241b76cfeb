// Stand-in for the host framework (not the host's code): the escaping shared by JDBC databases.
package liquibase.database;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import lombok.Getter;
import lombok.Setter;

public abstract class AbstractJdbcDatabase implements Database {

    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*");

    private String liquibaseSchemaName;
    /**
     * The catalog and schema of the connection, which names without them refer to.
     */
    @Getter
    @Setter
    private String defaultCatalogName;
    @Getter
    @Setter
    private String defaultSchemaName;

    /**
     * Words that cannot stand unquoted as a name.
     */
    protected abstract Set<String> getReservedWords();

    /**
     * A plain name that is no reserved word is written as is; any other is double-quoted, with its
     * own double quotes doubled.
     */
    @Override
    public String escapeObjectName(String objectName, Class<? extends DatabaseObject> objectType) {
        if (objectName == null) {
            return null;
        }
        if (PLAIN_NAME.matcher(objectName).matches()
                && !getReservedWords().contains(objectName.toUpperCase(Locale.ROOT))) {
            return objectName;
        }
        return "\"" + objectName.replace("\"", "\"\"") + "\"";
    }

    /**
     * Qualifies the name with the catalog and schema that are given.
     */
    @Override
    public String escapeObjectName(String catalogName, String schemaName, String objectName,
                                   Class<? extends DatabaseObject> objectType) {
        StringBuilder name = new StringBuilder();
        if (catalogName != null && schemaName != null) {
            name.append(escapeObjectName(catalogName, objectType)).append('.');
        }
        if (schemaName != null) {
            name.append(escapeObjectName(schemaName, objectType)).append('.');
        }
        return name.append(escapeObjectName(objectName, objectType)).toString();
    }

    @Override
    public String escapeColumnName(String catalogName, String schemaName, String tableName, String columnName) {
        return escapeColumnName(catalogName, schemaName, tableName, columnName, true);
    }

    /**
     * A column written as a function call, such as UPPER(NAME), is kept as is unless asked to quote it.
     */
    @Override
    public String escapeColumnName(String catalogName, String schemaName, String tableName, String columnName,
                                   boolean quoteNamesThatMayBeFunctions) {
        if (columnName != null && !quoteNamesThatMayBeFunctions && columnName.contains("(")) {
            return columnName;
        }
        return escapeObjectName(columnName, DatabaseObject.class);
    }

    @Override
    public String escapeColumnNameList(String columnNames) {
        return Arrays.stream(columnNames.split(","))
                .map(name -> escapeObjectName(name.trim(), DatabaseObject.class))
                .collect(Collectors.joining(", "));
    }

    @Override
    public String escapeConstraintName(String constraintName) {
        return escapeObjectName(constraintName, DatabaseObject.class);
    }

    @Override
    public String escapeStringForDatabase(String string) {
        return string == null ? null : string.replace("'", "''");
    }

    @Override
    public String getDatabaseChangeLogTableName() {
        return "DATABASECHANGELOG";
    }

    @Override
    public String getDatabaseChangeLogLockTableName() {
        return "DATABASECHANGELOGLOCK";
    }

    @Override
    public String getLiquibaseSchemaName() {
        return liquibaseSchemaName;
    }

    public void setLiquibaseSchemaName(String liquibaseSchemaName) {
        this.liquibaseSchemaName = liquibaseSchemaName;
    }

    /**
     * The catalog the JDBC metadata is asked about for the schema.
     */
    public String getJdbcCatalogName(Schema schema) {
        return schema.toCatalogAndSchema().customize(this).getCatalogName();
    }

    public String getJdbcSchemaName(Schema schema) {
        return schema.toCatalogAndSchema().customize(this).getSchemaName();
    }
}
