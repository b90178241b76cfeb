// Stand-in for the host framework (not the host's code): the host's column generator, which a
// Snowflake generator of the project replaces. The project only names it.
package liquibase.snapshot.jvm;

import liquibase.snapshot.SnapshotGenerator;

public abstract class ColumnSnapshotGenerator implements SnapshotGenerator {
}
