/*
 * Checks that AccountUsageContactsGate answers per SnowflakeDatabase instance. A database holding
 * rows for the CONTACTS view counts as reachable, and one without them does not. The first answer
 * for each database then sticks.
 */
package liquibase.ext.snowflake.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import liquibase.database.core.SnowflakeDatabase;

import org.junit.jupiter.api.Test;

class AccountUsageContactsGateTest {

    @Test
    void probesOncePerDatabase() {
        SnowflakeDatabase granted = new SnowflakeDatabase();
        // One row under the view's name is all the granted database needs for a true result.
        granted.putRows("SNOWFLAKE.ACCOUNT_USAGE.CONTACTS", List.of(Map.of("1", 1)));
        assertTrue(AccountUsageContactsGate.isReachable(granted));

        SnowflakeDatabase refused = new SnowflakeDatabase();
        assertFalse(AccountUsageContactsGate.isReachable(refused));
        // The refusal is cached: access granted later in the run is not picked up.
        refused.putRows("SNOWFLAKE.ACCOUNT_USAGE.CONTACTS", List.of(Map.of("1", 1)));
        assertFalse(AccountUsageContactsGate.isReachable(refused));
    }
}
