// Stand-in for the host framework (not the host's code): the change generators that serve one
// object, in order. The project only passes it on.
package liquibase.diff.output.changelog;

public class ChangeGeneratorChain {
}
