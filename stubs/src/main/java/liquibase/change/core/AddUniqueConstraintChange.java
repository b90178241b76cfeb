// Stand-in for the host framework (not the host's code): the change that adds a unique constraint.
// It only carries what the project's diff generators fill in; the host renders it.
package liquibase.change.core;

import liquibase.change.AbstractChange;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import lombok.Getter;
import lombok.Setter;

@DatabaseChange(name = "addUniqueConstraint", description = "Adds a unique constraint", priority = 1)
@Getter
@Setter
public class AddUniqueConstraintChange extends AbstractChange {

    private String catalogName;
    private String schemaName;
    private String tableName;
    /**
     * Comma-separated.
     */
    private String columnNames;

    @Override
    public SqlStatement[] generateStatements(Database database) {
        throw new UnsupportedOperationException("The host renders addUniqueConstraint");
    }

    @Override
    public String getConfirmationMessage() {
        return "Unique constraint added to " + tableName + " (" + columnNames + ")";
    }
}
