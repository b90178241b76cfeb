// Stand-in for the host framework (not the host's code): a table's primary key, named or not.
package liquibase.statement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PrimaryKeyConstraint {

    private String constraintName;
    private final List<String> columns = new ArrayList<>();
}
