// Stand-in for the host framework (not the host's code): a column's NOT NULL constraint.
package liquibase.statement;

public class NotNullConstraint {
}
