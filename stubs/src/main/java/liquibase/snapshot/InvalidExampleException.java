// Stand-in for the host framework (not the host's code): an example a generator cannot snapshot.
package liquibase.snapshot;

public class InvalidExampleException extends Exception {

    public InvalidExampleException(String message) {
        super(message);
    }
}
