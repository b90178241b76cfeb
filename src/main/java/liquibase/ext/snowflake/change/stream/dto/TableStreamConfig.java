/*
 * Table-stream variant of the shared table/view options; it adds no state of its own and differs
 * from the view variant only in its serialized element name.
 */
package liquibase.ext.snowflake.change.stream.dto;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class TableStreamConfig extends BaseTableViewStreamConfig {
    public TableStreamConfig(Boolean appendOnly, Boolean showInitialRows, StreamTimeTravelClause timeTravelClause) {
        super(appendOnly, showInitialRows, timeTravelClause);
    }

    @Override
    public String getSerializedObjectName() {
        return "tableStream";
    }
}
