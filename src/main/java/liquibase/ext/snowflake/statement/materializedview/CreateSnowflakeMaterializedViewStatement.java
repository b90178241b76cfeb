/*
 * Holds every setting for one Snowflake CREATE MATERIALIZED VIEW statement as a plain data object
 * with no logic of its own. Lombok generates the accessors and a single constructor that takes all
 * fields in declaration order, so reordering or inserting a field changes every caller's argument
 * order.
 */
package liquibase.ext.snowflake.statement.materializedview;

import java.util.List;

import liquibase.ext.snowflake.change.column.SnowflakeColumnConfig;
import liquibase.ext.snowflake.change.dto.AggregationPolicyConfig;
import liquibase.ext.snowflake.change.dto.RowAccessPolicyConfig;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.statement.AbstractSqlStatement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class CreateSnowflakeMaterializedViewStatement extends AbstractSqlStatement {

    private String catalogName;
    private String schemaName;
    private String viewName;
    private boolean replaceIfExists; // OR REPLACE
    private boolean ifNotExists;     // IF NOT EXISTS
    private boolean secure;          // SECURE
    private boolean copyGrants;      // COPY GRANTS
    private String comment;
    private String clusterBy;
    /**
     * The query text is stored as given, and this class does not parse or validate it.
     */
    private String selectStatement;

    private List<SnowflakeColumnConfig> columns;

    private RowAccessPolicyConfig rowAccessPolicy;

    private AggregationPolicyConfig aggregationPolicy;

    private MapWrapper tags;

    private MapWrapper contacts;

}
