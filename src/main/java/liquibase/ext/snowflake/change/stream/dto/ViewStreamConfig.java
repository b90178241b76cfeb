/*
 * View-stream counterpart of the table variant: it passes the same three options to the parent and
 * names its serialized element for views.
 */
package liquibase.ext.snowflake.change.stream.dto;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ViewStreamConfig extends BaseTableViewStreamConfig {
    public ViewStreamConfig(Boolean appendOnly, Boolean showInitialRows, StreamTimeTravelClause timeTravelClause) {
        super(appendOnly, showInitialRows, timeTravelClause);
    }

    @Override
    public String getSerializedObjectName() {
        return "viewStream";
    }
}
