// Stand-in for the host framework (not the host's code): the change that adds a primary key.
// It only carries what the project's diff generators fill in; the host renders it.
package liquibase.change.core;

import liquibase.change.AbstractChange;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import lombok.Getter;
import lombok.Setter;

@DatabaseChange(name = "addPrimaryKey", description = "Adds a primary key", priority = 1)
@Getter
@Setter
public class AddPrimaryKeyChange extends AbstractChange {

    private String catalogName;
    private String schemaName;
    private String tableName;
    private String constraintName;
    /**
     * Comma-separated.
     */
    private String columnNames;
    private Boolean rely;

    @Override
    public SqlStatement[] generateStatements(Database database) {
        throw new UnsupportedOperationException("The host renders addPrimaryKey");
    }

    @Override
    public String getConfirmationMessage() {
        return "Primary key added to " + tableName + " (" + columnNames + ")";
    }
}
