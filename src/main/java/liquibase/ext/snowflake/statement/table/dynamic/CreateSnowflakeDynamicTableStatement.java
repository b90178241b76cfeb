/*
 * Gathers every option for creating a dynamic table on top of Liquibase's CreateTableStatement,
 * which keeps the table name and remarks. Table-level settings are plain fields filled through
 * Lombok setters, while per-column settings live in maps. There is no no-argument constructor, so
 * the five-argument one must be used.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import java.util.LinkedHashMap;
import java.util.Map;

import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.statement.core.CreateTableStatement;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CreateSnowflakeDynamicTableStatement extends CreateTableStatement {

    private String targetLag;
    private String warehouse;
    private String query;
    private boolean replaceIfExists;
    private boolean isTransient;
    private String refreshMode;
    private String initialize;
    private String clusterBy;
    private Integer dataRetentionTimeInDays;
    private Integer maxDataExtensionTimeInDays;
    private boolean copyGrants;
    private boolean requireUser;
    private String immutableWhere;
    private String backfillFrom;

    /**
     * Not final and has a setter, so it can be replaced wholesale; it starts as a MapWrapper built
     * with the name tags rather than null.
     */
    private MapWrapper tags = new MapWrapper("tags");
    /**
     * The column maps are final, so Lombok gives them getters only and callers fill them through
     * the returned map; LinkedHashMap keeps insertion order, so iteration yields entries in the
     * order they were added.
     */
    private final Map<String, MapWrapper> columnTags = new LinkedHashMap<>();
    private final Map<String, String> columnMaskingPolicies = new LinkedHashMap<>();
    private final Map<String, String> columnMaskingPolicyUsing = new LinkedHashMap<>();
    private final Map<String, String> columnProjectionPolicies = new LinkedHashMap<>();
    private final Map<String, String> columnCollations = new LinkedHashMap<>();

    /**
     * Row-access and aggregation policies are each stored as a name plus one companion value.
     */
    private String rowAccessPolicyName;
    private String rowAccessPolicyOn;

    private String aggregationPolicyName;
    private String aggregationPolicyEntityKey;

    public CreateSnowflakeDynamicTableStatement(String catalogName, String schemaName, String tableName, String remarks, boolean ifNotExists) {
        // A dynamic table takes no tablespace, so it is always passed as null.
        super(catalogName, schemaName, tableName, remarks,null, ifNotExists);
    }
}
