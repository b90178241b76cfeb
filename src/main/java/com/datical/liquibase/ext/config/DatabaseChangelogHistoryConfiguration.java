package com.datical.liquibase.ext.config;

import liquibase.database.Database;

/**
 * Settings of the changelog history table.
 */
public final class DatabaseChangelogHistoryConfiguration {

    public static final String TABLE_NAME_PROPERTY = "liquibase.databaseChangelogHistory.tableName";

    public static final String DEFAULT_TABLE_NAME = "DATABASECHANGELOG_HISTORY";

    private DatabaseChangelogHistoryConfiguration() {
    }

    /**
     * The history table's name as set for the run, else the default.
     */
    public static String getTableName(Database database) {
        return System.getProperty(TABLE_NAME_PROPERTY, DEFAULT_TABLE_NAME);
    }
}
