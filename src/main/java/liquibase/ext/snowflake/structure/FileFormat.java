package liquibase.ext.snowflake.structure;

import java.util.Map;

import liquibase.structure.AbstractDatabaseObject;

/**
 * A named file format of a schema, with only the options that differ from its type's defaults.
 */
public class FileFormat extends AbstractDatabaseObject {

    public String getFileFormatType() {
        return getAttribute("fileFormatType", String.class);
    }

    public void setFileFormatType(String fileFormatType) {
        setAttribute("fileFormatType", fileFormatType);
    }

    public void setComment(String comment) {
        setAttribute("comment", comment);
    }

    /**
     * Null while no option is set.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getFormatTypeOptions() {
        return getAttribute("formatTypeOptions", Map.class);
    }

    public void setFormatTypeOption(String option, Object value) {
        ObjectAttributes.put(this, "formatTypeOptions", option, value);
    }
}
