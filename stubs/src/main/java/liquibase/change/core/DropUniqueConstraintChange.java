// Stand-in for the host framework (not the host's code): the change that drops a unique constraint.
// It only carries what the project's diff generators fill in; the host renders it.
package liquibase.change.core;

import liquibase.change.AbstractChange;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import lombok.Getter;
import lombok.Setter;

@DatabaseChange(name = "dropUniqueConstraint", description = "Drops a unique constraint", priority = 1)
@Getter
@Setter
public class DropUniqueConstraintChange extends AbstractChange {

    private String catalogName;
    private String schemaName;
    private String tableName;
    /**
     * The columns that identify the constraint where it has no name, comma-separated.
     */
    private String uniqueColumns;

    @Override
    public SqlStatement[] generateStatements(Database database) {
        throw new UnsupportedOperationException("The host renders dropUniqueConstraint");
    }

    @Override
    public String getConfirmationMessage() {
        return "Unique constraint dropped from " + tableName;
    }
}
