package liquibase.ext.snowflake.structure;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A table-level policy attached to a table, as a value of the table: two tables carrying equal
 * policies compare equal in a diff.
 */
@Data
@Accessors(chain = true)
public class SnowflakeTablePolicy {

    public enum PolicyKind {
        ROW_ACCESS_POLICY,
        AGGREGATION_POLICY,
        JOIN_POLICY
    }

    private final PolicyKind kind;
    private String name;
    private String catalogName;
    private String schemaName;
    /**
     * The columns passed to the policy, in the order of its signature.
     */
    private final List<String> columns = new ArrayList<>();

    public void addColumn(String column) {
        columns.add(column);
    }
}
