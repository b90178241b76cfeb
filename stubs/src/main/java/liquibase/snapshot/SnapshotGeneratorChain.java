// Stand-in for the host framework (not the host's code): the generators that serve one snapshot
// step, in order. The project only names the type.
package liquibase.snapshot;

public class SnapshotGeneratorChain {
}
