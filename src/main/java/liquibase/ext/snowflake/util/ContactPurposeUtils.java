package liquibase.ext.snowflake.util;

import java.util.List;
import java.util.Map;
import java.util.Set;

import liquibase.exception.ValidationErrors;

import lombok.experimental.UtilityClass;

/**
 * Utility class for Snowflake Contact purpose operations.
 *
 * <p>The XML map keys use mixed case for user-friendliness:
 * <ul>
 *   <li>{@code Steward} → SQL {@code STEWARD}</li>
 *   <li>{@code Support} → SQL {@code SUPPORT}</li>
 *   <li>{@code Approver} → SQL {@code ACCESS_APPROVAL}</li>
 * </ul>
 *
 * <p>Example usage in changeset:
 * <pre>{@code
 * <contact name="MY_CONTACT" users="USER1, USER2">
 *     <purposes>
 *         <entry key="Steward"/>
 *         <entry key="Support"/>
 *     </purposes>
 * </contact>
 * }</pre>
 */
@UtilityClass
public class ContactPurposeUtils {

    /**
     * Valid purpose keys that can be specified in the XML map (mixed case for user-friendliness).
     */
    private static final Set<String> ALLOWED_KEYS = Set.of("Steward", "Support", "Approver");

    /**
     * Mapping from user-friendly XML keys to Snowflake SQL purpose keywords.
     */
    private static final Map<String, String> SQL_MAPPING = Map.of(
        "steward", "STEWARD",
        "support", "SUPPORT",
        "approver", "ACCESS_APPROVAL"
    );

    /**
     * Mapping from SQL purpose keywords back to user-friendly XML keys.
     */
    private static final Map<String, String> USER_FACING_MAPPING = Map.of(
        "STEWARD", "Steward",
        "SUPPORT", "Support",
        "ACCESS_APPROVAL", "Approver"
    );

    /**
     * Validates that a contact purposes map contains only known keys (case-insensitive).
     *
     * @param validationErrors the validation errors collection to add errors to
     * @param purposes the contact purposes map to validate
     */
    public static void validateContactPurposes(ValidationErrors validationErrors, MapWrapper purposes) {
        // Keys are lowercased and checked against SQL_MAPPING, so "STEWARD" and "steward" are
        // accepted as well as "Steward". A null key is invalid and shows up as "null" in the
        // message.
        if (EntryUtils.hasEntries(purposes)) {
            List<String> invalidValues = purposes.getEntries().stream()
                .map(Entry::getKey)
                .filter(key -> key == null || !SQL_MAPPING.containsKey(key.toLowerCase()))
                .toList();
            if (!invalidValues.isEmpty()) {
                // All bad keys are reported in one error. ALLOWED_KEYS only lists the accepted
                // spellings in the message, and Set.of gives them no fixed order.
                validationErrors.addError("Invalid values for contact purpose: " + invalidValues + ". Valid values are: " + ALLOWED_KEYS);
            }
        }
    }

    /**
     * Validates that unset contact entries contain only known purposes.
     *
     * @param validationErrors the validation errors collection to add errors to
     * @param unsetContact list of unset contact entries to validate
     */
    public static void validateUnsetContactPurposes(ValidationErrors validationErrors, List<UnsetContact> unsetContact) {
        if (unsetContact == null || unsetContact.isEmpty()) {
            return;
        }
        // Same rule as for map keys: a null purpose is invalid, and any casing of a known key is
        // valid.
        List<String> invalidValues = unsetContact.stream()
            .map(UnsetContact::getPurpose)
            .filter(purpose -> purpose == null || !SQL_MAPPING.containsKey(purpose.toLowerCase()))
            .toList();
        if (!invalidValues.isEmpty()) {
            validationErrors.addError("Invalid values for contact purpose: " + invalidValues + ". Valid values are: " + ALLOWED_KEYS);
        }
    }

    /**
     * Converts a user-friendly purpose key (mixed case) to the Snowflake SQL purpose keyword.
     * Lookup is case-insensitive to allow any casing in the XML.
     *
     * @param userPurpose user-friendly purpose key (e.g., "Steward", "approver")
     * @return Snowflake SQL purpose keyword (e.g., "STEWARD", "ACCESS_APPROVAL")
     */
    public static String toSqlKeyword(String userPurpose) {
        // Returns null for null or an unknown key. For example, "approver" gives "ACCESS_APPROVAL"
        // and "Owner" gives null.
        return userPurpose != null ? SQL_MAPPING.get(userPurpose.toLowerCase()) : null;
    }

    /**
     * Converts a Snowflake SQL purpose keyword (uppercase) to the user-friendly purpose key (mixed case).
     *
     * @param sqlKeyword Snowflake SQL purpose keyword (e.g., "STEWARD", "ACCESS_APPROVAL")
     * @return user-friendly purpose key (e.g., "Steward", "Approver")
     */
    public static String toUserFacing(String sqlKeyword) {
        if (sqlKeyword == null) {
            return null;
        }
        // The keyword is uppercased before lookup, so "access_approval" also maps to "Approver".
        String userFacing = USER_FACING_MAPPING.get(sqlKeyword.toUpperCase());
        // Fall back to the original value if no mapping exists
        return userFacing != null ? userFacing : sqlKeyword;
    }

}
