package liquibase.ext.snowflake.util;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.executor.ExecutorService;
import liquibase.logging.Logger;
import liquibase.statement.core.RawParameterizedSqlStatement;

/**
 * Decides whether {@code SNOWFLAKE.ACCOUNT_USAGE.CONTACTS} is reachable in the
 * active connection's role. The view is gated behind the {@code SNOWFLAKE}
 * database, which typically requires ACCOUNTADMIN. The result is cached per
 * {@link Database} instance (via {@code WeakHashMap}) so repeated calls in the same
 * run share a single probe; weak references ensure databases released by the
 * host are eligible for GC.
 */
public final class AccountUsageContactsGate {

    private static final String PROBE_SQL =
            "SELECT 1 FROM SNOWFLAKE.ACCOUNT_USAGE.CONTACTS LIMIT 1";

    /**
     * Keys are held weakly, so an entry disappears once its Database is collected. computeIfAbsent
     * on the synchronized wrapper runs the probe while holding the map lock, so concurrent callers
     * wait instead of probing twice.
     */
    private static final Map<Database, Boolean> CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AccountUsageContactsGate() {}

    /**
     * Only the first call per Database runs the query. A FALSE result is cached too, so access
     * granted later in the same run is not picked up.
     */
    public static boolean isReachable(Database database) {
        return CACHE.computeIfAbsent(database, AccountUsageContactsGate::probe);
    }

    private static Boolean probe(Database database) {
        try {
            Scope.getCurrentScope().getSingleton(ExecutorService.class)
                    .getExecutor("jdbc", database)
                    .queryForList(new RawParameterizedSqlStatement(PROBE_SQL));
            return Boolean.TRUE;
        } catch (DatabaseException e) {
            Logger log = Scope.getCurrentScope().getLog(AccountUsageContactsGate.class);
            log.info("Snowflake ACCOUNT_USAGE.CONTACTS is not reachable for the current role; "
                    + "Contact metadata will be skipped in snapshot and diff. "
                    + "Grant the executing role access to the SNOWFLAKE database "
                    + "(typically ACCOUNTADMIN) to include Contact data.");
            return Boolean.FALSE;
        }
    }
}
