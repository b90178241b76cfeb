/*
 * Carries the tag part of a table ALTER, with tags to set as a MapWrapper and tags to unset as
 * UnsetTag entries, beside the inherited table identity.
 */
package liquibase.ext.snowflake.statement.table;

import java.util.List;

import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTag;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public abstract class AbstractAlterTableTagsStatement extends AbstractSnowflakeTableStatement {

    private MapWrapper setTags;

    /**
     * Null when the change had no unset-tags wrapper.
     */
    private List<UnsetTag> unsetTags;

    /**
     * Both collections are stored by reference, so later changes to them show through the getters.
     */
    protected AbstractAlterTableTagsStatement(String catalogName, String schemaName, String tableName,
                                              boolean ifExists, MapWrapper setTags, List<UnsetTag> unsetTags) {
        super(catalogName, schemaName, tableName, ifExists);
        this.setTags = setTags;
        this.unsetTags = unsetTags;
    }
}
