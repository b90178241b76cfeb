// Stand-in for the host framework (not the host's code): base of the changes.
package liquibase.change;

import liquibase.database.Database;
import liquibase.serializer.AbstractLiquibaseSerializable;

public abstract class AbstractChange extends AbstractLiquibaseSerializable implements Change {

    @Override
    public boolean supports(Database database) {
        return true;
    }

    @Override
    public String getSerializedObjectName() {
        return getClass().getAnnotation(DatabaseChange.class).name();
    }
}
