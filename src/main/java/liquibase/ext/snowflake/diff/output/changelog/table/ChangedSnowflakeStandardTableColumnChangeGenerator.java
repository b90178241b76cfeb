/*
 * Turns the property differences found on a Snowflake standard table column into changelog
 * changes. fixChanged checks the differing properties in a fixed order: type, nullable,
 * defaultValue, remarks, maskingPolicy, projectionPolicy, tags, then unique. It hands each one to
 * its own builder. Most builders start from createBaseChange, so each resulting change alters a
 * single property of the same column. Reference values give the new settings, while compared
 * values give what is already there (for example, the collation that is kept). A builder that
 * returns null, such as for a rejected default, a collation-only type change or no net tag change,
 * adds nothing to the result.
 */
package liquibase.ext.snowflake.diff.output.changelog.table;

import com.datical.liquibase.ext.license.LicenseCheckingChangeGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.change.AbstractChange;
import liquibase.change.Change;
import liquibase.change.core.AddUniqueConstraintChange;
import liquibase.change.core.DropUniqueConstraintChange;
import liquibase.database.Database;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.diff.Difference;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.diff.output.changelog.ChangedObjectChangeGenerator;
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange;
import liquibase.ext.snowflake.change.column.dto.AlterColumnCommentConfig;
import liquibase.ext.snowflake.change.column.dto.AlterColumnTagsConfig;
import liquibase.ext.snowflake.change.column.dto.AlterMaskingPolicyConfig;
import liquibase.ext.snowflake.change.column.dto.AlterProjectionPolicyConfig;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeStandardTableColumn;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.SnowflakeDefaultValueUtils;
import liquibase.ext.snowflake.util.UnsetTag;
import liquibase.ext.snowflake.util.UnsetTagsDto;
import liquibase.structure.DatabaseObject;

public class ChangedSnowflakeStandardTableColumnChangeGenerator extends LicenseCheckingChangeGenerator implements ChangedObjectChangeGenerator {

	/**
	 * Case-insensitive match of whitespace, COLLATE and a single-quoted name, with group 1 holding
	 * the name, which may be empty; for example "VARCHAR(10) COLLATE 'en-ci'" gives "en-ci". The
	 * leading whitespace is required, so a string that starts with COLLATE does not match.
	 */
	private static final Pattern COLLATE_PATTERN = Pattern.compile("(?i)\\s+COLLATE\\s+'([^']*)'");
	/**
	 * Format arguments are column name, table name, existing collation and requested collation,
	 * each passed through formatCollation.
	 */
	private static final String WARN_COLLATION_ONLY_CHANGE =
			"Column '%s' in table '%s': collation change from %s to %s cannot be applied via " +
			"ALTER TABLE on Snowflake. To change collation, the column must be dropped and recreated.";
	/**
	 * Takes the same four arguments as the collation-only message plus a fifth: the existing
	 * collation that the emitted type keeps.
	 */
	private static final String WARN_TYPE_AND_COLLATION_CHANGE =
			"Column '%s' in table '%s': collation change from %s to %s cannot be applied via " +
			"ALTER TABLE on Snowflake. Applying type change only, keeping existing collation %s.";

	@Override
	public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
		// Only Snowflake standard table columns on a Snowflake database are claimed, with the
		// licence-checked inherited priority; every other pair gets PRIORITY_NONE.
		if (SnowflakeStandardTableColumn.class.isAssignableFrom(objectType) && database instanceof SnowflakeDatabase) {
			// Only Snowflake standard table columns on a Snowflake database are claimed, with the
			// licence-checked inherited priority; every other pair gets PRIORITY_NONE.
			return super.getPriority(objectType, database);
		}
		return PRIORITY_NONE;
	}

	@Override
	public Class<? extends DatabaseObject>[] runAfterTypes() {
		// Column alterations are ordered after the changes generated for tables.
		return new Class[]{SnowflakeStandardTable.class};
	}

	@Override
	public Class<? extends DatabaseObject>[] runBeforeTypes() {
		return null;
	}

	@Override
	public Change[] fixChanged(DatabaseObject changedObject, ObjectDifferences differences, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain) {
		// The cast relies on getPriority having routed only SnowflakeStandardTableColumn objects
		// here.
		SnowflakeStandardTableColumn column = (SnowflakeStandardTableColumn) changedObject;
		SnowflakeStandardTable table = column.getTable();
		// Without an owning table no table name can be set on any change, so nothing is generated.
		if (table == null) return Change.EMPTY_CHANGE;

		List<Change> changes = new ArrayList<>();

		// When either type string carries a COLLATE clause, the collation-aware path runs and may
		// emit nothing; otherwise the reference type is applied verbatim.
		if (differences.isDifferent("type")) {
			// column type changed
			if (isCollationInvolved(differences)) {
				Change collationChange = createCollationAwareDataTypeChange(column, table, differences, control);
				if (collationChange != null) {
					changes.add(collationChange);
				}
			} else {
				changes.add(createDataTypeChange(column, table, differences, control));
			}
		}
		if (differences.isDifferent("nullable")) {
			changes.add(createNullableChange(column, table, differences, control));
		}
		if (differences.isDifferent("defaultValue")) {
			// Null when SnowflakeDefaultValueUtils rejects the value for SET DEFAULT; the
			// remaining properties are still processed.
			Change defaultChange = createDefaultValueChange(column, table, differences, control);
			if (defaultChange != null) {
				changes.add(defaultChange);
			}
		}
		if (differences.isDifferent("remarks")) {
			changes.add(createCommentChange(column, table, differences, control));
		}
		if (differences.isDifferent("maskingPolicy")) {
			changes.add(createMaskingPolicyChange(column, table, differences, control));
		}
		if (differences.isDifferent("projectionPolicy")) {
			changes.add(createProjectionPolicyChange(column, table, differences, control));
		}
		if (differences.isDifferent("tags")) {
			Change tagsChange = createTagsChange(column, table, differences, control);
			if (tagsChange != null) {
				changes.add(tagsChange);
			}
		}
		// Uniqueness is expressed as standard add/drop unique constraint changes rather than as a
		// column alteration.
		if (differences.isDifferent("unique")) {
			Change uniqueChange = createUniqueChange(column, table, differences, control);
			if (uniqueChange != null) {
				changes.add(uniqueChange);
			}
		}

		// Passing the empty array fixes the element type; if no property differed, the result is
		// an empty array.
		return changes.toArray(Change.EMPTY_CHANGE);
	}

	private AlterSnowflakeStandardTableColumnChange createDataTypeChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		Difference diff = differences.getDifference("type");
		// Only reached when neither side has a COLLATE clause, so the reference type string is
		// used as is.
		change.setAlterDataType(new AlterSnowflakeStandardTableColumnChange.AlterDataType(diff.getReferenceValue().toString()));
		return change;
	}

	private AlterSnowflakeStandardTableColumnChange createNullableChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		Difference diff = differences.getDifference("nullable");
		Boolean refNullable = (Boolean) diff.getReferenceValue();
		// A TRUE reference fills the second AlterNullable argument; FALSE or null fills the first,
		// so a null reference is handled like a non-nullable one.
		if (Boolean.TRUE.equals(refNullable)) {
			change.setAlterNullable(new AlterSnowflakeStandardTableColumnChange.AlterNullable(null, true));
		} else {
			change.setAlterNullable(new AlterSnowflakeStandardTableColumnChange.AlterNullable(true, null));
		}
		return change;
	}

	private AlterSnowflakeStandardTableColumnChange createDefaultValueChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		Difference diff = differences.getDifference("defaultValue");
		Object refValue = diff.getReferenceValue();
		// A null reference default means the default should be removed, which is signalled by the
		// second AlterDefault argument.
		if (refValue == null) {
			AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
			change.setAlterDefault(new AlterSnowflakeStandardTableColumnChange.AlterDefault(null, true));
			return change;
		}
		String defaultStr = refValue.toString();
		// Non-null defaults that the utility rejects produce no change at all rather than a
		// partial one.
		if (!SnowflakeDefaultValueUtils.isSafeForAlterSetDefault(defaultStr)) {
			return null;
		}
		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		change.setAlterDefault(new AlterSnowflakeStandardTableColumnChange.AlterDefault(defaultStr, null));
		return change;
	}

	private AlterSnowflakeStandardTableColumnChange createCommentChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		Difference diff = differences.getDifference("remarks");
		Object refValue = diff.getReferenceValue();
		// A null reference comment sets the second flag to remove the comment; any other value is
		// applied as the comment text via toString.
		if (refValue == null) {
			change.setAlterColumnComment(new AlterColumnCommentConfig(null, true));
		} else {
			change.setAlterColumnComment(new AlterColumnCommentConfig(refValue.toString(), null));
		}
		return change;
	}

	private AlterSnowflakeStandardTableColumnChange createMaskingPolicyChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		Difference diff = differences.getDifference("maskingPolicy");
		// A null reference policy sets only the fourth argument; otherwise the policy name, its
		// USING value and the third flag are set.
		String refValue = (String) diff.getReferenceValue();
		if (refValue == null) {
			change.setAlterMaskingPolicy(new AlterMaskingPolicyConfig(null, null, null, true));
		} else {
			String using;
			// The USING clause comes from its own difference when that also changed; otherwise it
			// falls back to the changed column's own value.
			if (differences.isDifferent("maskingPolicyUsing")) {
				Difference usingDiff = differences.getDifference("maskingPolicyUsing");
				using = (String) usingDiff.getReferenceValue();
			} else {
				using = column.getMaskingPolicyUsing();
			}
			change.setAlterMaskingPolicy(new AlterMaskingPolicyConfig(refValue, using, true, null));
		}
		return change;
	}

	private AlterSnowflakeStandardTableColumnChange createProjectionPolicyChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		Difference diff = differences.getDifference("projectionPolicy");
		String refValue = (String) diff.getReferenceValue();
		// A null reference policy sets only the third argument; otherwise the policy name and the
		// second flag are set.
		if (refValue == null) {
			change.setAlterProjectionPolicy(new AlterProjectionPolicyConfig(null, null, true));
		} else {
			change.setAlterProjectionPolicy(new AlterProjectionPolicyConfig(refValue, true, null));
		}
		return change;
	}

	private AbstractChange createUniqueChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		Difference diff = differences.getDifference("unique");
		Object refValue = diff.getReferenceValue();
		// A null reference value leads to a drop; any non-null reference value, whatever its
		// content, leads to an add.
		return (refValue == null) ? generateDropUnique(column, table, control) : generateAddUnique(column, table, control);
	}

	/**
	 * The constraint is identified by table and column only; no constraint name is set.
	 */
	private AbstractChange generateDropUnique(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, DiffOutputControl control) {
		DropUniqueConstraintChange change = new DropUniqueConstraintChange();
		change.setTableName(table.getName());
		if (control.getIncludeCatalog() && table.getSchema() != null) {
			change.setCatalogName(table.getSchema().getCatalogName());
		}
		if (control.getIncludeSchema() && table.getSchema() != null) {
			change.setSchemaName(table.getSchema().getName());
		}
		change.setUniqueColumns(column.getName());
		return change;
	}

	/**
	 * Builds a single-column unique constraint on this column with no constraint name, scoped like
	 * the other changes.
	 */
	private AbstractChange generateAddUnique(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, DiffOutputControl control) {
		AddUniqueConstraintChange change = new AddUniqueConstraintChange();
		change.setTableName(table.getName());
		if (control.getIncludeCatalog() && table.getSchema() != null) {
			change.setCatalogName(table.getSchema().getCatalogName());
		}
		if (control.getIncludeSchema() && table.getSchema() != null) {
			change.setSchemaName(table.getSchema().getName());
		}
		change.setColumnNames(column.getName());
		return change;
	}

	private AlterSnowflakeStandardTableColumnChange createTagsChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, ObjectDifferences differences, DiffOutputControl control) {
		// Either side may be null, and a null side is treated as an empty tag map.
		Difference diff = differences.getDifference("tags");
		Object rawRefTags = diff.getReferenceValue();
		Object rawCompTags = diff.getComparedValue();

		@SuppressWarnings("unchecked")
		Map<String, String> refTags = (rawRefTags != null) ? (Map<String, String>) rawRefTags : Collections.emptyMap();
		@SuppressWarnings("unchecked")
		Map<String, String> compTags = (rawCompTags != null) ? (Map<String, String>) rawCompTags : Collections.emptyMap();

		// Tags to unset are the keys present only on the compared side. For example, reference
		// {A=1, B=2} and compared {B=3, C=4} give unset {C} and set A=1, B=2.
		Set<String> tagsToUnset = new HashSet<>(compTags.keySet());
		tagsToUnset.removeAll(refTags.keySet());

		List<Entry> tagsToSet = new ArrayList<>();
		for (Map.Entry<String, String> entry : refTags.entrySet()) {
			String tagName = entry.getKey();
			String refValue = entry.getValue();
			String compValue = compTags.get(tagName);
			// Objects.equals makes two null values count as equal, and a key missing from the
			// compared map is read as null.
			if (!Objects.equals(refValue, compValue)) {
				tagsToSet.add(new Entry(tagName, refValue));
			}
		}

		// When both maps hold the same pairs, nothing is emitted and fixChanged skips this
		// property.
		if (tagsToSet.isEmpty() && tagsToUnset.isEmpty()) {
			return null;
		}

		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		AlterColumnTagsConfig alterTags = new AlterColumnTagsConfig();

		if (!tagsToSet.isEmpty()) {
			// The set and unset parts are each left null when empty, so the change carries only
			// the parts that are needed.
			alterTags.setSetTags(new MapWrapper(tagsToSet, "setTags"));
		} else {
			alterTags.setSetTags(null);
		}

		if (!tagsToUnset.isEmpty()) {
			UnsetTagsDto unsetTagsDto = new UnsetTagsDto();
			// The unset names come from a HashSet, so their order in the change is not fixed.
			unsetTagsDto.setUnsetTag(tagsToUnset.stream().map(UnsetTag::new).toList());
			alterTags.setUnsetTags(unsetTagsDto);
		} else {
			alterTags.setUnsetTags(null);
		}

		change.setAlterColumnTags(alterTags);
		return change;
	}

	/**
	 * Shared starting point for every column alteration: table and column names, plus catalog and
	 * schema when requested.
	 */
	private AlterSnowflakeStandardTableColumnChange createBaseChange(SnowflakeStandardTableColumn column, SnowflakeStandardTable table, DiffOutputControl control) {
		AlterSnowflakeStandardTableColumnChange change = new AlterSnowflakeStandardTableColumnChange();
		change.setTableName(table.getName());
		change.setColumnName(column.getName());

		// Catalog and schema are copied only when DiffOutputControl asks for them and the table
		// has a schema.
		if (control.getIncludeCatalog() && table.getSchema() != null) {
			change.setCatalogName(table.getSchema().getCatalogName());
		}
		if (control.getIncludeSchema() && table.getSchema() != null) {
			change.setSchemaName(table.getSchema().getName());
		}

		return change;
	}

	/**
	 * Checks if a COLLATE clause is involved in the difference between reference and comparison types.
	 */
	private boolean isCollationInvolved(ObjectDifferences differences) {
		// The reference type must be non-null, since toString is called on it; a null compared
		// type becomes "", which never matches the pattern.
		Difference diff = differences.getDifference("type");
		String refType = diff.getReferenceValue().toString();
		String compType = diff.getComparedValue() != null ? diff.getComparedValue().toString() : "";
		return COLLATE_PATTERN.matcher(refType).find() || COLLATE_PATTERN.matcher(compType).find();
	}

	/**
	 * Creates a collation-aware data type change.
	 * <ul>
	 *   <li>If the collations match → applies the data type change (COLLATE is consistent).</li>
	 *   <li>If collation is the only difference and collations differ → logs a warning and returns null.</li>
	 *   <li>If both data type and collation changed → applies the data type change, keeping the existing collation.</li>
	 * </ul>
	 */
	private AlterSnowflakeStandardTableColumnChange createCollationAwareDataTypeChange(
			SnowflakeStandardTableColumn column, SnowflakeStandardTable table,
			ObjectDifferences differences, DiffOutputControl control) {
		Difference diff = differences.getDifference("type");
		String refType = diff.getReferenceValue().toString();
		String compType = diff.getComparedValue() != null ? diff.getComparedValue().toString() : "";

		String refCollation = extractCollation(refType);
		String compCollation = extractCollation(compType);

		// Compared case-insensitively, so 'en' and 'EN' count as the same collation.
		boolean sameCollation = collationsEqualIgnoreCase(refCollation, compCollation);

		// Example: reference "VARCHAR(20) COLLATE 'en'" and compared "VARCHAR(10) COLLATE 'EN'"
		// share a collation, so the reference string is applied unchanged.
		if (sameCollation) {
			// Collation same → type change is safe and collation stays consistent
			AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
			change.setAlterDataType(new AlterSnowflakeStandardTableColumnChange.AlterDataType(refType));
			return change;
		}

		// replaceAll strips every COLLATE clause, leaving only the base types to compare.
		String refBaseType = COLLATE_PATTERN.matcher(refType).replaceAll("").trim();
		String compBaseType = COLLATE_PATTERN.matcher(compType).replaceAll("").trim();
		// Example: "varchar(10) COLLATE 'a'" against "VARCHAR(10) COLLATE 'b'" has equal base
		// types, so only the collation differs.
		boolean typeActuallyChanged = !refBaseType.equalsIgnoreCase(compBaseType);

		if (!typeActuallyChanged) {
			// Only collation changed, no type change — warn and skip
			Scope.getCurrentScope().getLog(getClass()).warning(
					String.format(WARN_COLLATION_ONLY_CHANGE,
							column.getName(), table.getName(),
							formatCollation(compCollation), formatCollation(refCollation)));
			// Returning null means fixChanged emits no type change for this column, and only the
			// warning remains.
			return null;
		}

		// Both type and collation changed — apply type change, keep existing collation
		String newDataType;
		// Example: reference "VARCHAR(20) COLLATE 'en'" with compared "VARCHAR(10) COLLATE 'de'"
		// yields "VARCHAR(20) COLLATE 'de'"; with no compared collation, it yields just
		// "VARCHAR(20)".
		if (compCollation != null) {
			newDataType = refBaseType + " COLLATE '" + compCollation + "'";
		} else {
			// No existing collation — just use the base type (collation will be default)
			newDataType = refBaseType;
		}

		// A warning is logged whether or not an existing collation was re-attached.
		Scope.getCurrentScope().getLog(getClass()).warning(
				String.format(WARN_TYPE_AND_COLLATION_CHANGE,
						column.getName(), table.getName(),
						formatCollation(compCollation), formatCollation(refCollation),
						formatCollation(compCollation)));

		AlterSnowflakeStandardTableColumnChange change = createBaseChange(column, table, control);
		change.setAlterDataType(new AlterSnowflakeStandardTableColumnChange.AlterDataType(newDataType));
		return change;
	}

	private static String extractCollation(String typeString) {
		Matcher matcher = COLLATE_PATTERN.matcher(typeString);
		// Only the first COLLATE clause is read; null means the string has none.
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Null-aware, case-insensitive equality: two nulls are equal, and null never equals a name.
	 */
	private static boolean collationsEqualIgnoreCase(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equalsIgnoreCase(b);
	}

	private static String formatCollation(String collation) {
		// Quotes a name for the warning text, or shows a placeholder when there is no collation.
		return collation != null ? "'" + collation + "'" : "(no collation)";
	}
}
