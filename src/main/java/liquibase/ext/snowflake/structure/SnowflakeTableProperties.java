package liquibase.ext.snowflake.structure;

import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Column;

/**
 * The properties that standard and dynamic tables share. They cannot share a class, since only a
 * standard table is a host Table, so they share these methods over their attributes.
 */
public interface SnowflakeTableProperties extends DatabaseObject {

    default void setComment(String comment) {
        setAttribute("comment", comment);
    }

    default String getClusterBy() {
        return getAttribute("clusterBy", String.class);
    }

    default void setClusterBy(String clusterBy) {
        setAttribute("clusterBy", clusterBy);
    }

    default void setAutomaticClustering(Boolean automaticClustering) {
        setAttribute("automaticClustering", automaticClustering);
    }

    default void setMaxDataExtensionTimeInDays(Integer maxDataExtensionTimeInDays) {
        setAttribute("maxDataExtensionTimeInDays", maxDataExtensionTimeInDays);
    }

    default void setDefaultDdlCollation(String defaultDdlCollation) {
        setAttribute("defaultDdlCollation", defaultDdlCollation);
    }

    default void setIsTransient(Boolean isTransient) {
        setAttribute("isTransient", isTransient);
    }

    /**
     * A table has at most one policy of each kind, so a policy replaces the one of its kind.
     */
    default void setPolicy(SnowflakeTablePolicy policy) {
        ObjectAttributes.put(this, "policies", policy.getKind(), policy);
    }

    /**
     * Keyed by the tag's qualified name.
     */
    default void setTag(String tagName, String tagValue) {
        ObjectAttributes.put(this, "tags", tagName, tagValue);
    }

    default void addColumn(Column column) {
        ObjectAttributes.add(this, "columns", column);
    }
}
