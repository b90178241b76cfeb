// Stand-in for the host framework (not the host's code): a change of a changelog.
package liquibase.change;

import liquibase.database.Database;
import liquibase.statement.SqlStatement;

public interface Change {

    Change[] EMPTY_CHANGE = new Change[0];

    boolean supports(Database database);

    SqlStatement[] generateStatements(Database database);

    String getConfirmationMessage();
}
