// Stand-in for the host framework (not the host's code): a foreign key from a column, either to
// a referenced table and columns or through a references text.
package liquibase.statement;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ForeignKeyConstraint {

    private String foreignKeyName;
    private String column;
    private String references;
    private String referencedTableCatalogName;
    private String referencedTableSchemaName;
    private String referencedTableName;
    /**
     * Comma-separated.
     */
    private String referencedColumnNames;
}
