/*
 * Finds Snowflake stages in two passes. When a schema is snapshotted, addTo runs SHOW STAGES and
 * adds one stage per row, carrying only name, comment, type, location summary and a directory
 * flag. snapshotObject then takes such a stage as its example and fills it in from DESCRIBE STAGE,
 * which gives file format options, location, credentials and directory table settings, and from a
 * tag reference query. Stage params and directory params created by addTo are reused and updated
 * in place, so the first pass has to run before the second.
 */
package liquibase.ext.snowflake.snapshot;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;
import com.datical.liquibase.ext.util.CachedQueryUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.ext.snowflake.structure.SnowflakeStage;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.statement.core.RawParameterizedSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Catalog;
import liquibase.structure.core.Schema;

import org.apache.commons.lang3.StringUtils;

public class StageSnapshotGenerator extends LicenseCheckingSnapshotGenerator {

    private static final String STAGE_FILE_FORMAT_PARAMS = "STAGE_FILE_FORMAT";
    private static final String STAGE_DIRECTORY_TABLE_PARAMS = "DIRECTORY";

    private static final String PARENT_PROPERTY = "PARENT_PROPERTY";
    private static final String PROPERTY = "PROPERTY";
    private static final String PROPERTY_VALUE = "PROPERTY_VALUE";
    private static final String PROPERTY_DEFAULT = "PROPERTY_DEFAULT";
    //Stage URLs returned by DESCRIBE STAGE may be wrapped in square brackets and double quotes
    private static final Pattern UNWRAP_FROM_BRACKETS_PATTERN = Pattern.compile("\\[\"(.*?)\"\\]");

    public StageSnapshotGenerator() {
        // The Schema entry is why addTo is called with each snapshotted schema as the found
        // object.
        super(SnowflakeStage.class, new Class[]{Schema.class});
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (database instanceof SnowflakeDatabase) {
            // For Snowflake the license-checking superclass decides the priority; every other
            // database gets PRIORITY_NONE.
            return super.getPriority(objectType, database);
        }

        return PRIORITY_NONE;
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (example instanceof SnowflakeStage stage) {
            // Catalog and schema come from the example's schema after customize for this database,
            // so DESCRIBE and the tag query both use the same resolved names.
            String schemaName = example.getSchema().toCatalogAndSchema().customize(snapshot.getDatabase()).getSchemaName();
            String catalogName = example.getSchema().toCatalogAndSchema().customize(snapshot.getDatabase()).getCatalogName();
            String stageName = snapshot.getDatabase().escapeObjectName(catalogName, schemaName, stage.getName(), DatabaseObject.class);
            String sql = String.format("DESCRIBE STAGE %s", stageName);
            // The stage name is embedded in a string literal, so single quotes are doubled
            String tagsSql = String.format("SELECT TAG_DATABASE, TAG_SCHEMA, TAG_NAME, TAG_VALUE FROM TABLE(%s.INFORMATION_SCHEMA.TAG_REFERENCES('%s', 'STAGE')) WHERE LEVEL = 'STAGE';", snapshot.getDatabase().escapeObjectName(catalogName, Catalog.class), stageName.replace("'", "''"));
            Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", snapshot.getDatabase());
            List<Map<String, ?>> rs = executor.queryForList(new RawParameterizedSqlStatement(sql));
            // The tag query keeps only tags set on the stage itself (LEVEL = 'STAGE'); each one
            // becomes a database.schema.name key on the stage.
            List<Map<String, ?>> tagsRs = executor.queryForList(new RawParameterizedSqlStatement(tagsSql));

            SnowflakeStage.InnerFileFormat fileFormat = new SnowflakeStage.InnerFileFormat();
            // The example's existing objects are reused when present, so values from SHOW STAGES
            // such as endpoint or hasCredentials stay set, while DESCRIBE values overwrite the
            // fields it reports.
            SnowflakeStage.StageParams stageParams = (stage.getStageParams() == null) ? new SnowflakeStage.StageParams() : stage.getStageParams();
            SnowflakeStage.DirectoryTableParams directoryTableParams = (stage.getDirectoryTableParams() == null) ? new SnowflakeStage.DirectoryTableParams() : stage.getDirectoryTableParams();

            for (Map<String, ?> row : rs) {
                // Only STAGE_FILE_FORMAT rows feed the inner file format; TYPE and FORMAT_NAME are
                // always copied, and every other option only when it differs from its default.
                if (row.get(PARENT_PROPERTY).equals(STAGE_FILE_FORMAT_PARAMS)) {
                    if (row.get(PROPERTY).equals("TYPE")) {
                        fileFormat.setFileFormatType((String) row.get(PROPERTY_VALUE));
                    } else if (row.get(PROPERTY).equals("FORMAT_NAME")) {
                        fileFormat.setName((String) row.get(PROPERTY_VALUE));
                    } else if (row.get(PROPERTY).equals("NULL_IF") && notDefaultRowValue(row)) {
                        String nullIfValue = row.get(PROPERTY_VALUE).toString();
                        // The NULL_IF value loses its first and last character, so "[x]" is stored
                        // as "x"; this needs a value at least two characters long.
                        fileFormat.setFormatTypeOption((String)row.get(PROPERTY), nullIfValue.substring(1, nullIfValue.length() - 1));
                    } else if (notDefaultRowValue(row)){
                        fileFormat.setFormatTypeOption((String)row.get(PROPERTY), row.get(PROPERTY_VALUE));
                    }
                }

                if (row.get(PARENT_PROPERTY).equals("STAGE_LOCATION")) {
                    String url = StringUtils.trimToNull((String) row.get(PROPERTY_VALUE));
                    if (url != null) {
                        // Only the first bracketed, quoted value is unwrapped, so ["abc"] becomes
                        // abc; a URL without that wrapping is kept unchanged.
                        Matcher matcher = UNWRAP_FROM_BRACKETS_PATTERN.matcher(url);
                        if (matcher.find()) {
                            url = matcher.group(1);
                        }
                    }
                    stageParams.setUrl(url);
                }

                if (row.get(PARENT_PROPERTY).equals("STAGE_INTEGRATION")) {
                    stageParams.setStorageIntegration(StringUtils.trimToNull((String) row.get(PROPERTY_VALUE)));
                }

                if (row.get(PARENT_PROPERTY).equals("STAGE_CREDENTIALS")) {
                    if (row.get(PROPERTY).equals("AWS_KEY_ID")) {
                        stageParams.setAwsKeyId(StringUtils.trimToNull((String) row.get(PROPERTY_VALUE)));
                    }
                    if (row.get(PROPERTY).equals("AWS_ROLE")) {
                        stageParams.setAwsRole(StringUtils.trimToNull((String) row.get(PROPERTY_VALUE)));
                    }
                }

                if (row.get(PARENT_PROPERTY).equals(STAGE_DIRECTORY_TABLE_PARAMS)) {
                    // Directory flags are set only when non-default, so they stay null for an
                    // unchanged setting, and that null decides whether directory params get
                    // attached below.
                    if (row.get(PROPERTY).equals("ENABLE") && notDefaultRowValue(row)) {
                        directoryTableParams.setEnable(((String) row.get(PROPERTY_VALUE)).equalsIgnoreCase("true"));
                    }
                    if (row.get(PROPERTY).equals("AUTO_REFRESH") && notDefaultRowValue(row)) {
                        directoryTableParams.setAutoRefresh(((String) row.get(PROPERTY_VALUE)).equalsIgnoreCase("true"));
                    }
                    if (row.get(PROPERTY).equals("REFRESH_ON_CREATE") && notDefaultRowValue(row)) {
                        directoryTableParams.setRefreshOnCreate(((String) row.get(PROPERTY_VALUE)).equalsIgnoreCase("true"));
                    }
                    if (row.get(PROPERTY).equals("NOTIFICATION_INTEGRATION")) {
                        // No default check is made here; blank integration names are filtered
                        // later by the isNotBlank test.
                        directoryTableParams.setNotificationIntegration((String) row.get(PROPERTY_VALUE));
                    }
                }

                // This check ignores PARENT_PROPERTY, so the ARN is picked up from any row whose
                // property has that name.
                if (row.get(PROPERTY).equals("AWS_ACCESS_POINT_ARN") && notDefaultRowValue(row)) {
                    stageParams.setAwsAccessPointArn((String) row.get(PROPERTY_VALUE));
                }
            }

            // An empty file format is not attached; the stage then keeps whatever inner file
            // format it already had.
            if (fileFormat.getName() != null || fileFormat.getFileFormatType() != null || !fileFormat.getFormatTypeOptions().isEmpty()) {
                stage.setInnerFileFormat(fileFormat);
            }

            // Stage params are attached only with a URL or endpoint, so storage integration or AWS
            // credentials found without a location are not attached to a stage that had no params.
            if (stageParams.getUrl() != null || stageParams.getEndpoint() != null) {
                stage.setStageParams(stageParams);
            }

            // A new directory params object is attached only when DESCRIBE reported a setting.
            if (directoryTableParams.getEnable() != null || directoryTableParams.getAutoRefresh() != null
                    || directoryTableParams.getRefreshOnCreate() != null || StringUtils.isNotBlank(directoryTableParams.getNotificationIntegration())) {
                stage.setDirectoryTableParams(directoryTableParams);
            }

            for (Map<String, ?> row : tagsRs) {
                String fullyQualifiedTagName = String.format("%s.%s.%s", row.get("TAG_DATABASE"), row.get("TAG_SCHEMA"), row.get("TAG_NAME"));
                stage.setTag(fullyQualifiedTagName, (String) row.get("TAG_VALUE"));
            }

            return stage;
        }
        // A non-stage example causes an exception instead of a null result.
        throw new InvalidExampleException("Could not process found example of "+example.getObjectTypeName()+" type");
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (!(foundObject instanceof Schema schema)) {
            return;
        }

        Database database = snapshot.getDatabase();

        String schemaName = schema.toCatalogAndSchema().customize(database).getSchemaName();
        String catalogName = schema.toCatalogAndSchema().customize(database).getCatalogName();
        String sql = String.format("SHOW STAGES IN SCHEMA %s.%s",
                snapshot.getDatabase().escapeObjectName(catalogName, Catalog.class), snapshot.getDatabase().escapeObjectName(schemaName, Schema.class));
        // Results are cached under this class's name plus ".allRows" through CachedQueryUtil.
        List<Map<String, ?>> rs = CachedQueryUtil.queryIfNotCached(false, sql, StageSnapshotGenerator.class.getSimpleName() +".allRows", snapshot);

        for (Map<String, ?> row : rs) {
            SnowflakeStage stage = new SnowflakeStage();
            stage.setName((String)row.get("NAME"));

            stage.setComment(StringUtils.trimToNull((String)row.get("COMMENT")));

            // Any TYPE other than EXTERNAL is recorded as INTERNAL with no stage params; for
            // external stages the stage type is taken from the CLOUD column.
            if (row.get("TYPE").equals("EXTERNAL")) {
                SnowflakeStage.StageParams stageParams = new SnowflakeStage.StageParams();
                stageParams.setUrl((String)row.get("URL"));
                // HAS_CREDENTIALS and HAS_ENCRYPTION_KEY are true only for the exact value "Y".
                stageParams.setHasCredentials(row.get("HAS_CREDENTIALS").equals("Y"));
                stageParams.setHasEncryptionKey(row.get("HAS_ENCRYPTION_KEY").equals("Y"));

                stageParams.setStorageIntegration((String)row.get("STORAGE_INTEGRATION"));
                stageParams.setEndpoint((String)row.get("ENDPOINT"));

                stage.setStageType((String)row.get("CLOUD"));

                stage.setStageParams(stageParams);
            } else {
                stage.setStageType("INTERNAL");
            }

            // Only "Y" creates directory params; otherwise they stay null until DESCRIBE reports a
            // non-default directory setting.
            if (row.get("DIRECTORY_ENABLED").equals("Y")) {
                SnowflakeStage.DirectoryTableParams directoryTableParams = new SnowflakeStage.DirectoryTableParams();
                directoryTableParams.setEnable(true);

                stage.setDirectoryTableParams(directoryTableParams);
            }

            // The stage gets its schema before being added, because snapshotObject later reads
            // catalog and schema names from example.getSchema().
            stage.setSchema(schema);
            schema.addDatabaseObject(stage);
        }
    }

    // Whether the property value differs from the property's default
    private boolean notDefaultRowValue(Map<String, ?> row) {
        // Values are compared with equals, so a missing default counts as differing from any
        // present value.
        return !row.get(PROPERTY_VALUE).equals(row.get(PROPERTY_DEFAULT));
    }
}
