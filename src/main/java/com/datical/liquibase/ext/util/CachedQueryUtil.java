package com.datical.liquibase.ext.util;

import java.util.List;
import java.util.Map;

import liquibase.Scope;
import liquibase.exception.DatabaseException;
import liquibase.executor.ExecutorService;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.statement.core.RawParameterizedSqlStatement;

/**
 * Runs a snapshot query once and keeps its rows in the snapshot's scratch data, so the generators
 * and objects that need the same rows share one round trip.
 */
public final class CachedQueryUtil {

    private CachedQueryUtil() {
    }

    /**
     * Rows fetched across schemas serve every later call with the key. Rows of one schema serve
     * only a later call with the same query: the generators use one key for all the schemas of a
     * snapshot, so another schema's query must not be answered with them.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, ?>> queryIfNotCached(boolean fetchedAcrossSchemas, String sql, String cacheKey,
                                                        DatabaseSnapshot snapshot) throws DatabaseException {
        String scratchKey = fetchedAcrossSchemas ? cacheKey : cacheKey + "|" + sql;
        List<Map<String, ?>> rows = (List<Map<String, ?>>) snapshot.getScratchData(scratchKey);
        if (rows == null) {
            rows = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", snapshot.getDatabase())
                    .queryForList(new RawParameterizedSqlStatement(sql));
            snapshot.setScratchData(scratchKey, rows);
        }
        return rows;
    }
}
