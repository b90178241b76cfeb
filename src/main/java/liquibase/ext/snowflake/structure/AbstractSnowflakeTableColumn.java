package liquibase.ext.snowflake.structure;

import java.util.Map;

import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;

/**
 * What the columns of standard and dynamic tables share: their table, collation, column policies
 * and tags.
 *
 * @param <T> the kind of table the column belongs to
 */
public abstract class AbstractSnowflakeTableColumn<T extends DatabaseObject> extends Column {

    @SuppressWarnings("unchecked")
    public T getTable() {
        return (T) getAttribute("table", DatabaseObject.class);
    }

    public void setTable(T table) {
        setAttribute("table", table);
    }

    public void setCollation(String collation) {
        setAttribute("collation", collation);
    }

    public void setMaskingPolicy(String maskingPolicy) {
        setAttribute("maskingPolicy", maskingPolicy);
    }

    /**
     * The further columns the masking policy reads, as "A, B".
     */
    public String getMaskingPolicyUsing() {
        return getAttribute("maskingPolicyUsing", String.class);
    }

    public void setMaskingPolicyUsing(String maskingPolicyUsing) {
        setAttribute("maskingPolicyUsing", maskingPolicyUsing);
    }

    public void setProjectionPolicy(String projectionPolicy) {
        setAttribute("projectionPolicy", projectionPolicy);
    }

    /**
     * Tag values keyed by the tags' qualified names.
     */
    public void setTags(Map<String, String> tags) {
        setAttribute("tags", tags);
    }
}
