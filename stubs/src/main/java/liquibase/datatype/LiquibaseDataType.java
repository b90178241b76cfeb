// Stand-in for the host framework (not the host's code): a column's data type as a change gives
// it, written out for a database.
package liquibase.datatype;

import liquibase.database.Database;

public class LiquibaseDataType {

    private final String name;

    public LiquibaseDataType(String name) {
        this.name = name;
    }

    public DatabaseDataType toDatabaseDataType(Database database) {
        return new DatabaseDataType(name);
    }

    /**
     * Text becomes a quoted string literal; numbers and booleans are written as they are.
     */
    public String objectToSql(Object value, Database database) {
        if (value instanceof String text) {
            return "'" + database.escapeStringForDatabase(text) + "'";
        }
        return String.valueOf(value);
    }
}
