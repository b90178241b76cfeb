package liquibase.ext.snowflake.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import liquibase.exception.ValidationErrors;

import org.apache.commons.lang3.StringUtils;

public class EntryUtils {
    /**
     * Null keys are dropped, and for a duplicate key the last entry wins. Empty input returns an
     * immutable empty map; otherwise the result is a new HashMap.
     */
    public static Map<String, String> toMap(List<Entry> entries) {
        if (entries == null || entries.isEmpty()) return Collections.emptyMap();
        Map<String, String> map = new HashMap<>();
        for (Entry entry : entries) {
            if (entry.getKey() != null) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public static List<Entry> fromMap(Map<String, Object> inputMap) {
        // Map values must be Strings or null, since the cast throws ClassCastException otherwise.
        // Entry order follows the map's iteration order.
        return Optional.ofNullable(inputMap).orElse(Collections.emptyMap()).entrySet()
                .stream()
                .map(e -> new Entry(e.getKey(), (String) e.getValue()))
                .collect(Collectors.toList());
    }

    public static boolean hasEntries(MapWrapper mapWrapper) {
        return mapWrapper != null && mapWrapper.getEntries() != null && !mapWrapper.getEntries().isEmpty();
    }

    /**
     * Validates that all entries in a MapWrapper have non-empty keys and non-null values.
     * Stops at the first entry with an empty key.
     *
     * @param validationErrors the validation errors collection to add errors to
     * @param mapWrapper the MapWrapper to validate
     * @param fieldDescription description of the field for error messages (e.g., "properties", "tags")
     */
    public static void validateMapEntries(ValidationErrors validationErrors, MapWrapper mapWrapper, String fieldDescription) {
        if (!hasEntries(mapWrapper)) {
            return;
        }

        for (Entry entry : mapWrapper.getEntries()) {
            if (StringUtils.isEmpty(entry.getKey())) {
                validationErrors.addError(fieldDescription + ": key is required for each entry");
                // Only the first missing key is reported. Missing values are still reported for
                // every entry before it.
                break;
            }
            if (entry.getValue() == null) {
                validationErrors.addError(fieldDescription + ": value is required for key '" + entry.getKey() + "'");
            }
        }
    }
}
