// Stand-in for the host framework (not the host's code): the errors a validation collects.
package liquibase.exception;

import java.util.ArrayList;
import java.util.List;

public class ValidationErrors {

    private final List<String> errorMessages = new ArrayList<>();

    /**
     * A null value, or an empty string, counts as missing.
     */
    public ValidationErrors checkRequiredField(String requiredFieldName, Object value) {
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            addError(requiredFieldName + " is required");
        }
        return this;
    }

    public ValidationErrors addError(String message) {
        errorMessages.add(message);
        return this;
    }

    public ValidationErrors addAll(ValidationErrors validationErrors) {
        if (validationErrors != null) {
            errorMessages.addAll(validationErrors.getErrorMessages());
        }
        return this;
    }

    public boolean hasErrors() {
        return !errorMessages.isEmpty();
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    @Override
    public String toString() {
        return String.join("; ", errorMessages);
    }
}
