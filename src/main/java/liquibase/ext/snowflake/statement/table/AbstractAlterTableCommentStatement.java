/*
 * Carries a table ALTER's comment change, either a new comment or an unset flag, beside the
 * inherited table identity.
 */
package liquibase.ext.snowflake.statement.table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public abstract class AbstractAlterTableCommentStatement extends AbstractSnowflakeTableStatement {

    private String newComment;

    /**
     * This flag is primitive, unlike the boxed flags of the sibling statements, so it defaults to
     * false and cannot be null.
     */
    private boolean unsetComment;

    protected AbstractAlterTableCommentStatement(String catalogName, String schemaName, String tableName,
                                                 boolean ifExists, String newComment, boolean unsetComment) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newComment = newComment;
        this.unsetComment = unsetComment;
    }
}
