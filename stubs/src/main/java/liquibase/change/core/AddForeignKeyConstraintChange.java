// Stand-in for the host framework (not the host's code): the change that adds a foreign key.
// It only carries what the project's diff generators fill in; the host renders it.
package liquibase.change.core;

import liquibase.change.AbstractChange;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import lombok.Getter;
import lombok.Setter;

@DatabaseChange(name = "addForeignKeyConstraint", description = "Adds a foreign key constraint", priority = 1)
@Getter
@Setter
public class AddForeignKeyConstraintChange extends AbstractChange {

    private String constraintName;
    private String baseTableCatalogName;
    private String baseTableSchemaName;
    private String baseTableName;
    /**
     * Comma-separated.
     */
    private String baseColumnNames;
    private String referencedTableCatalogName;
    private String referencedTableSchemaName;
    private String referencedTableName;
    private String referencedColumnNames;

    @Override
    public SqlStatement[] generateStatements(Database database) {
        throw new UnsupportedOperationException("The host renders addForeignKeyConstraint");
    }

    @Override
    public String getConfirmationMessage() {
        return "Foreign key constraint added to " + baseTableName + " (" + baseColumnNames + ")";
    }
}
