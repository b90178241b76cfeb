// Stand-in for the host framework (not the host's code): a unique constraint over columns.
package liquibase.statement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UniqueConstraint {

    private String constraintName;
    private final List<String> columns = new ArrayList<>();
}
