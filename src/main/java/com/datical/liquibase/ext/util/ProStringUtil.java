package com.datical.liquibase.ext.util;

/**
 * Shared base of the database-specific string helpers; the Snowflake helpers are all in
 * ProSnowflakeStringUtil.
 */
public class ProStringUtil {
}
