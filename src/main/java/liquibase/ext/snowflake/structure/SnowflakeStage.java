package liquibase.ext.snowflake.structure;

import java.util.Map;
import java.util.TreeMap;

import liquibase.structure.AbstractDatabaseObject;

import lombok.Data;

/**
 * A named stage of a schema. Its parameters are values of the stage, compared by value in a diff.
 */
public class SnowflakeStage extends AbstractDatabaseObject {

    public void setComment(String comment) {
        setAttribute("comment", comment);
    }

    /**
     * INTERNAL, or the cloud of an external stage.
     */
    public void setStageType(String stageType) {
        setAttribute("stageType", stageType);
    }

    public StageParams getStageParams() {
        return getAttribute("stageParams", StageParams.class);
    }

    public void setStageParams(StageParams stageParams) {
        setAttribute("stageParams", stageParams);
    }

    public DirectoryTableParams getDirectoryTableParams() {
        return getAttribute("directoryTableParams", DirectoryTableParams.class);
    }

    public void setDirectoryTableParams(DirectoryTableParams directoryTableParams) {
        setAttribute("directoryTableParams", directoryTableParams);
    }

    public void setInnerFileFormat(InnerFileFormat innerFileFormat) {
        setAttribute("innerFileFormat", innerFileFormat);
    }

    /**
     * Keyed by the tag's qualified name.
     */
    public void setTag(String tagName, String tagValue) {
        ObjectAttributes.put(this, "tags", tagName, tagValue);
    }

    /**
     * Where an external stage points and how it reaches it.
     */
    @Data
    public static class StageParams {
        private String url;
        private String storageIntegration;
        private String endpoint;
        private Boolean hasCredentials;
        private Boolean hasEncryptionKey;
        private String awsKeyId;
        private String awsRole;
        private String awsAccessPointArn;
    }

    @Data
    public static class DirectoryTableParams {
        private Boolean enable;
        private Boolean autoRefresh;
        private Boolean refreshOnCreate;
        private String notificationIntegration;
    }

    /**
     * The file format given in the stage itself: a named one, or a type with its options.
     */
    @Data
    public static class InnerFileFormat {
        private String name;
        private String fileFormatType;
        private final Map<String, Object> formatTypeOptions = new TreeMap<>();

        public void setFormatTypeOption(String option, Object value) {
            formatTypeOptions.put(option, value);
        }
    }
}
