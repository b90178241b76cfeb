/*
 * Base for generators that change a table's clustering. validateClauses demands exactly one of a
 * cluster expression or the suspend, resume and drop-key flags. generateClauses turns the chosen
 * option into its clause, and the base generator places that clause after its ALTER prefix. The
 * object keyword given to the constructor selects the kind of table being altered.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableClusteringStatement;

public abstract class AbstractAlterTableClusteringGenerator<T extends AbstractAlterTableClusteringStatement>
        extends AbstractAlterTableGenerator<T> {

    /**
     * The keyword is handed to the base generator, which writes it after ALTER in every statement
     * it builds.
     */
    protected AbstractAlterTableClusteringGenerator(String objectKeyword) {
        super(objectKeyword);
    }

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        // A flag counts only when it is TRUE, so null and FALSE both mean absent. clusterBy counts
        // whenever it is non-null, even when it is empty.
        exactlyOne(validationErrors, "[clusterBy, suspendRecluster, resumeRecluster, dropClusteringKey]",
                statement.getClusterBy() != null, isTrue(statement.getSuspendRecluster()),
                isTrue(statement.getResumeRecluster()), isTrue(statement.getDropClusteringKey()));
    }

    /**
     * clusterBy is the bare expression list, as the snapshot keeps it; the parentheses are added here.
     */
    @Override
    protected List<String> generateClauses(T statement, Database database) {
        // Each option maps either to its clause or to an empty string, and nonEmpty drops the
        // empty ones. With clusterBy set to a, b, the result is the single clause CLUSTER BY (a,
        // b).
        return nonEmpty(
                statement.getClusterBy() != null ? "CLUSTER BY (" + statement.getClusterBy() + ")" : "",
                isTrue(statement.getSuspendRecluster()) ? "SUSPEND RECLUSTER" : "",
                isTrue(statement.getResumeRecluster()) ? "RESUME RECLUSTER" : "",
                isTrue(statement.getDropClusteringKey()) ? "DROP CLUSTERING KEY" : "");
    }
}
