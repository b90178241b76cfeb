/*
 * Carries the clustering settings of a table ALTER on top of the table identity from
 * AbstractSnowflakeTableStatement. These are a clustering key and three optional flags, for
 * suspending reclustering, resuming it or dropping the key.
 */
package liquibase.ext.snowflake.statement.table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public abstract class AbstractAlterTableClusteringStatement extends AbstractSnowflakeTableStatement {

    private String clusterBy;

    /**
     * Boxed: the subclasses hand the flags on as the changelog gave them, null included.
     */
    private Boolean suspendRecluster;

    private Boolean resumeRecluster;

    private Boolean dropClusteringKey;

    /**
     * Passes the table identity to the parent and stores the clustering values unchanged. Which
     * combinations are allowed is not decided here.
     */
    protected AbstractAlterTableClusteringStatement(String catalogName, String schemaName, String tableName,
                                                    boolean ifExists, String clusterBy, Boolean suspendRecluster,
                                                    Boolean resumeRecluster, Boolean dropClusteringKey) {
        super(catalogName, schemaName, tableName, ifExists);
        this.clusterBy = clusterBy;
        this.suspendRecluster = suspendRecluster;
        this.resumeRecluster = resumeRecluster;
        this.dropClusteringKey = dropClusteringKey;
    }
}
