/*
 * Holds one immutable-where change for a dynamic table: the constructor passes table coordinates
 * and ifExists to the parent and copies the new condition text and the unset flag out of the
 * change. Lombok generates accessors and a no-argument constructor for building it without a
 * change object.
 */
package liquibase.ext.snowflake.statement.table.dynamic;

import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.statement.table.AbstractSnowflakeTableStatement;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
@Getter
public class AlterSnowflakeDynamicTableImmutableWhereStatement extends AbstractSnowflakeTableStatement {

    /**
     * Condition text is taken verbatim from the change; nothing here parses or validates it.
     */
    private String newImmutableWhere;
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean unsetImmutableWhere;

    public AlterSnowflakeDynamicTableImmutableWhereStatement(String catalogName, String schemaName, String tableName, boolean ifExists, AlterSnowflakeDynamicTableChange.AlterImmutableWhere alterImmutableWhere) {
        super(catalogName, schemaName, tableName, ifExists);
        this.newImmutableWhere = alterImmutableWhere.getNewImmutableWhere();
        this.unsetImmutableWhere = alterImmutableWhere.getUnsetImmutableWhere();
    }
}
