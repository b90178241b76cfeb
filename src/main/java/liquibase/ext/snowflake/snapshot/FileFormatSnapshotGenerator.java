/*
 * Snapshots Snowflake file formats in two passes. addTo runs SHOW FILE FORMATS for each Schema
 * through CachedQueryUtil and builds one FileFormat per row with its name, type, comment and a
 * NULL_IF option taken from the FORMAT_OPTIONS text. snapshotObject then runs DESCRIBE FILE FORMAT
 * on each file format and keeps only the properties whose value differs from the reported default.
 * The first DESCRIBE result for each file format type is also stored in the snapshot's scratch
 * data under "formatTypeOptions" as a map of defaults, which all file formats in the same snapshot
 * share.
 */
package liquibase.ext.snowflake.snapshot;

import com.datical.liquibase.ext.license.LicenseCheckingSnapshotGenerator;
import com.datical.liquibase.ext.util.CachedQueryUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.DatabaseException;
import liquibase.executor.ExecutorService;
import liquibase.ext.snowflake.structure.FileFormat;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.InvalidExampleException;
import liquibase.statement.core.RawParameterizedSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class FileFormatSnapshotGenerator extends LicenseCheckingSnapshotGenerator {
    /**
     * Captures the text between the brackets of the "NULL_IF":[...] entry, for example "A","B"
     * from "NULL_IF":["A","B"]; the lazy .*? stops at the first closing bracket.
     */
    private static final Pattern NULL_IF_PATTERN = Pattern.compile("\"NULL_IF\":\\[(.*?)\\]");
    private static final String NULL_IF = "NULL_IF";

    /**
     * Registers FileFormat as the object type and Schema as its container, so addTo receives the
     * schemas being snapshotted.
     */
    public FileFormatSnapshotGenerator() {
        super(FileFormat.class, new Class[] {
                Schema.class
        });
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        // PRIORITY_NONE keeps this generator from being picked for any non-Snowflake database.
        if (database instanceof SnowflakeDatabase) {
            return super.getPriority(objectType, database);
        }
        return PRIORITY_NONE;
    }

    @Override
    protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (example instanceof FileFormat) {
            FileFormat fileFormat = (FileFormat) example;
            // Catalog and schema names are adjusted for the snapshot database before they form the
            // three-part name below.
            String schemaName = example.getSchema().toCatalogAndSchema().customize(snapshot.getDatabase())
                    .getSchemaName();
            String catalogName = example.getSchema().toCatalogAndSchema().customize(snapshot.getDatabase())
                    .getCatalogName();
            String sql = String.format("DESCRIBE FILE FORMAT %s.%s.%s", catalogName, schemaName, fileFormat.getName());
            List<Map<String, ?>> rs = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", snapshot.getDatabase())
                    .queryForList(new RawParameterizedSqlStatement(sql));

            // Runs before the loop, so the defaults map for this type is filled from the first
            // DESCRIBE result seen; later file formats of the same type leave it unchanged.
            updateScopeWithDefaultFormatOptionsForFileFormat(rs, fileFormat.getFileFormatType(), snapshot);

            for (Map<?,?> row : rs) {
                Object propertyValue = row.get("PROPERTY_VALUE");
                Object propertyDefault = row.get("PROPERTY_DEFAULT");
                String property = (String) row.get("PROPERTY");
                // the NULL_IF shows the default values as 'NULL', but the actual values as "NULL"
                // so we just remove it from the formatTypeOptions if it's set to the default "NULL"

                if (NULL_IF.equals(property) && fileFormat.getFormatTypeOptions() != null && fileFormat.getFormatTypeOptions()
                        .containsKey(NULL_IF)) {
                    String actualNullIf = (String) fileFormat.getFormatTypeOptions().get(NULL_IF);
                    String nullIfDefault = (String) propertyDefault;
                    // Drops the option when it matches the default after the option's single
                    // quotes are removed and the default's first and last characters are cut off.
                    // Example: option 'X' becomes X, default [X] becomes X, they are equal, so
                    // NULL_IF is removed.
                    if (actualNullIf.replace("'", "").equals(nullIfDefault.substring(1, nullIfDefault.length() - 1))) {
                        fileFormat.getFormatTypeOptions().remove(NULL_IF);
                    }
                } else if (!propertyValue.equals(propertyDefault)) {
                    // Every other property is kept only when its value differs from
                    // PROPERTY_DEFAULT. A NULL_IF row also reaches this branch when addTo stored
                    // no NULL_IF option.
                    fileFormat.setFormatTypeOption(property, propertyValue);
                }
            }
            if (fileFormat.getFormatTypeOptions() != null && fileFormat.getFormatTypeOptions().isEmpty()) {
                // An options map emptied by the removals is replaced with null, so no empty map is
                // left on the object.
                fileFormat.setAttribute("formatTypeOptions", null);
            }
            return fileFormat;
        }
        // Only FileFormat examples are handled; any other type is rejected.
        throw new InvalidExampleException("Could not process found example of " + example.getObjectTypeName() + " type");
    }

    @Override
    protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
        if (foundObject instanceof Schema) {
            Schema schema = (Schema) foundObject;
            Database database = snapshot.getDatabase();
            String schemaName = schema.toCatalogAndSchema()
                    .customize(database)
                    .getSchemaName();

            String catalogName = schema.toCatalogAndSchema()
                    .customize(database)
                    .getCatalogName();
            String sql = String.format("SHOW FILE FORMATS IN SCHEMA %s.%s", catalogName, schemaName);

            // The literal false and a fixed cache key are passed, and that key is the same for
            // every schema's query.
            boolean fetchedAcrossSchemas = false;
            List<Map<String, ?>> rs = CachedQueryUtil.queryIfNotCached(fetchedAcrossSchemas, sql, "FileFormatSnapshotGenerator.allRows", snapshot);

            for (Map<String, ?> row : rs) {
                FileFormat fileFormat = new FileFormat();
                fileFormat.setName((String)row.get("NAME"));
                fileFormat.setFileFormatType((String)row.get("TYPE"));
                // A blank comment is stored as null.
                fileFormat.setComment(StringUtils.trimToNull((String)row.get("COMMENT")));
                fileFormat.setSchema(schema);
                // Only NULL_IF is read from FORMAT_OPTIONS here; snapshotObject fills in the other
                // options later from DESCRIBE.
                Matcher nullIfMatcher = NULL_IF_PATTERN.matcher(row.get("FORMAT_OPTIONS").toString());
                // the NULL_IF value is parsed separately out of the FORMAT_OPTIONS JSON string
                // to keep a stable format in the FormatTypeOptions map
                if (nullIfMatcher.find()) {
                    fileFormat.setFormatTypeOption(NULL_IF, convertNullIfDelimiters(nullIfMatcher.group(1)));
                }
                schema.addDatabaseObject(fileFormat);
            }
        }
    }

    /**
     * Reuses the scratch map if there is one, otherwise starts a new one. It fills the entry keyed
     * "formatTypeOptions" plus the type, for example formatTypeOptionsCSV for type CSV, only when
     * that entry is missing or empty. An existing scratch map is changed in place.
     */
    protected void updateScopeWithDefaultFormatOptionsForFileFormat(List<Map<String, ?>> resultSet, String fileFormatType, DatabaseSnapshot snapshot) {
        Object scratchData = snapshot.getScratchData("formatTypeOptions");
        Map<String, Map<String, String>> formatTypeOptions = scratchData != null ? (Map<String, Map<String, String>>) scratchData :
                new HashMap<>(8);

        String key = "formatTypeOptions" + fileFormatType;
        if (MapUtils.isEmpty(formatTypeOptions.get(key))) {
            formatTypeOptions.put(key, buildMapOfDefaultValuesForFileType(resultSet));
            snapshot.setScratchData("formatTypeOptions", formatTypeOptions);
        }
    }

    protected Map<String, String> buildMapOfDefaultValuesForFileType(List<Map<String, ?>> rs) {
        Map<String, String> map = new HashMap<>();
        for (Map<?, ?> row : rs) {
            // A PROPERTY that appears again overwrites its earlier default.
            map.put((String) row.get("PROPERTY"), (String) row.get("PROPERTY_DEFAULT"));
        }
        return map;
    }

    /**
     * Turns the double-quoted list into single-quoted SQL text in four ordered steps. The NUL
     * character holds escaped double quotes aside so the third step does not turn them into single
     * quotes. Example: "x","it's" becomes 'x','it\'s', and "a\"b" goes through "a\0b" to 'a\"b'.
     */
    static String convertNullIfDelimiters(String nullIfArrayString) {
        return nullIfArrayString.replace("\\\"", "\0")   // temp replacement (replaces escaped quotes)
                .replace("'", "\\'")               // replace all single quotes with escaped single quotes
                .replace("\"", "'")              // replace all double quotes with single quotes
                .replace("\0", "\\\"");          // replaces temp replacement with escaped double quotes
    }
}
