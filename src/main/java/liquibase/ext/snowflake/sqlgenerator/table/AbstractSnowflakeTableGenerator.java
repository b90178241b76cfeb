/*
 * Writes fragments of Snowflake CREATE statements for tables into a StringBuilder that the calling
 * subclass owns; no method here keeps state between calls. A subclass typically starts with
 * appendCreateTableModifiers, then writes each column's name, type and per-column clauses, then
 * the table-level primary key, unique and foreign key constraints, then policies and tags. Every
 * table-level constraint begins with ", ", so those calls assume column definitions are already in
 * the buffer. The three constraint writers share appendConstraintProperties, which adds the
 * ENFORCED and RELY keywords. Unique and foreign key constraints are sorted by name first, so the
 * same input always yields the same SQL text.
 */
package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import liquibase.database.Database;
import liquibase.datatype.DatabaseDataType;
import liquibase.datatype.LiquibaseDataType;
import liquibase.ext.snowflake.sqlgenerator.AbstractSnowflakeSqlGenerator;
import liquibase.ext.snowflake.statement.constraint.SnowflakeAutoIncrementConstraint;
import liquibase.ext.snowflake.statement.constraint.SnowflakeForeignKeyConstraint;
import liquibase.ext.snowflake.statement.constraint.SnowflakePrimaryKeyConstraint;
import liquibase.ext.snowflake.statement.constraint.SnowflakeUniqueConstraint;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.statement.ForeignKeyConstraint;
import liquibase.statement.SqlStatement;
import liquibase.statement.UniqueConstraint;
import liquibase.structure.core.Table;
import liquibase.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract base class for Snowflake-specific SQL generators that need table-related functionality.
 * Provides shared table generation logic including constraint handling, column definitions,
 * and table modifiers.
 * 
 * @param <T> the type of SqlStatement this generator handles
 */
public abstract class AbstractSnowflakeTableGenerator<T extends SqlStatement> extends AbstractSnowflakeSqlGenerator<T> {

    /**
     * Writes the escaped column name and, when a type is known, the type and an optional
     * collation. The collation lookup uses the exact column string as the key, and it is skipped
     * entirely when columnType is null, so an untyped column gets only its name.
     */
    protected void appendColumnNameAndType(String catalogName, String schemaName, String tableName,
                                           Map<String, String> columnCollations,
                                           Database database, StringBuilder buffer, String column, DatabaseDataType columnType) {
        // With no type, the last escapeColumnName argument is false instead of true; nothing else
        // is written for the column here.
        if (columnType == null) {
            buffer.append(database.escapeColumnName(catalogName, schemaName, tableName, column, false));
        } else {
            buffer.append(database.escapeColumnName(catalogName, schemaName, tableName, column, true));
            buffer.append(" ").append(columnType);
            if (columnCollations != null && columnCollations.containsKey(column)) {
                String collation = columnCollations.get(column);
                // The collation text is placed between single quotes as given, e.g. "en-ci"
                // becomes COLLATE 'en-ci'.
                buffer.append(" COLLATE '").append(collation).append("'");
            }
        }
    }

    /**
     * Scans the constraints and uses the first one whose column name equals this column exactly
     * (case-sensitive). For start 1, increment 10 and order " order ", the output is "
     * AUTOINCREMENT START 1 INCREMENT 10 ORDER"; the order text is trimmed and upper-cased, and
     * null start or increment values are left out.
     */
    protected void appendAutoIncrement(Iterable<SnowflakeAutoIncrementConstraint> autoIncrementConstraints, StringBuilder buffer, String column) {
        if (autoIncrementConstraints == null)
            return;

        SnowflakeAutoIncrementConstraint autoIncrementConstraint = null;
        for (SnowflakeAutoIncrementConstraint constraint : autoIncrementConstraints) {
            if (column.equals(constraint.getColumnName())) {
                autoIncrementConstraint = constraint;
                break;
            }
        }
        if (autoIncrementConstraint != null) {
            buffer.append(" AUTOINCREMENT");
            if (autoIncrementConstraint.getStartWith() != null) {
                buffer.append(" START ").append(autoIncrementConstraint.getStartWith());
            }
            if (autoIncrementConstraint.getIncrementBy() != null) {
                buffer.append(" INCREMENT ").append(autoIncrementConstraint.getIncrementBy());
            }
            if (StringUtils.isNotEmpty(autoIncrementConstraint.getAutoIncrementOrder())) {
                buffer.append(" ").append(autoIncrementConstraint.getAutoIncrementOrder().trim().toUpperCase());
            }
        }
    }

    /**
     * Writes PRIMARY KEY inline on the column only when the caller says the key has a single
     * column and this column is in it. Keys with more columns are written later by
     * appendMultiColumnPrimaryKey, so both paths must not be used for the same key.
     */
    protected void appendInlinePrimaryKey(SnowflakePrimaryKeyConstraint pkConstraint, Database database, StringBuilder buffer, String column, boolean isSinglePrimaryKeyColumn) {
        if (pkConstraint == null)
            return;

        boolean isPrimaryKeyColumn = pkConstraint.getColumns().contains(column);

        if (isSinglePrimaryKeyColumn && isPrimaryKeyColumn) {
            // A blank or all-space name trims to null, so the key is written without a CONSTRAINT
            // clause.
            String pkName = StringUtils.trimToNull(pkConstraint.getConstraintName());
            if (pkName != null) {
                buffer.append(" CONSTRAINT ");
                buffer.append(database.escapeConstraintName(pkName));
            }
            buffer.append(" PRIMARY KEY");
            appendConstraintProperties(buffer, pkConstraint);
        }
    }

    /**
     * Only the presence of the column as a key matters; the mapped value is never read.
     */
    protected void appendNotNull(Map<String, ?> notNullColumns, StringBuilder buffer, String column) {
        if (notNullColumns != null && notNullColumns.containsKey(column)) {
            buffer.append(" NOT NULL");
        }
    }

    /**
     * Looks up this column's remark and writes it as an escaped, single-quoted COMMENT; a null
     * map, a missing key or an empty remark writes nothing.
     */
    protected void appendColumnRemarks(Map<String, String> columnRemarks, Database database, StringBuilder buffer, String column) {
        if (columnRemarks != null) {
            String remarks = columnRemarks.get(column);
            if (StringUtils.isNotEmpty(remarks)) {
                buffer.append(" COMMENT '").append(database.escapeStringForDatabase(remarks)).append("'");
            }
        }
    }
    
    /**
     * Overloaded version which uses a single String remark.
     */
    protected void appendColumnRemarks(String remarks, Database database, StringBuilder buffer) {
        if (StringUtils.isNotEmpty(remarks)) {
            buffer.append(" COMMENT '").append(database.escapeStringForDatabase(remarks)).append("'");
        }
    }

    /**
     * Untyped and auto-increment columns get no DEFAULT. The SQL literal comes from the column's
     * LiquibaseDataType in columnTypes, which converts the Java default through objectToSql for
     * this database.
     */
    protected void appendDefaultValue(Map<String, ?> columnTypes, Map<String, Object> defaultValues, Database database, StringBuilder buffer, String column, DatabaseDataType columnType) {
        if (columnType == null || columnType.isAutoIncrement()) {
            return;
        }

        // A key mapped to null counts as having no default, so nothing is appended.
        if (defaultValues != null && defaultValues.get(column) != null) {
            Object defaultValue = defaultValues.get(column);
            buffer.append(" DEFAULT ");
            Object dataType = columnTypes.get(column);
            if (dataType instanceof LiquibaseDataType) {
                buffer.append(((LiquibaseDataType) dataType).objectToSql(defaultValue, database));
            }
        }
    }

    /**
     * Writes WITH MASKING POLICY followed by the policy name exactly as given. A USING list is
     * added only when the column has an entry in the using map.
     */
    protected void appendMaskingPolicy(String catalogName, String schemaName, String tableName, 
                                       Map<String, String> columnMaskingPolicies, 
                                       Map<String, String> columnMaskingPolicyUsing, 
                                       Database database, StringBuilder buffer, String column) {
        if (columnMaskingPolicies != null && columnMaskingPolicies.containsKey(column)) {
            String policyName = columnMaskingPolicies.get(column);
            buffer.append(" WITH MASKING POLICY ").append(policyName);
            
            if (columnMaskingPolicyUsing != null && columnMaskingPolicyUsing.containsKey(column)) {
                String using = columnMaskingPolicyUsing.get(column);
                // The USING list always starts with the escaped column itself; a non-empty using
                // value is added after it, so policy p with using "region" gives " WITH MASKING
                // POLICY p USING (<escaped column>, region)".
                buffer.append(" USING (");
                buffer.append(database.escapeColumnName(catalogName, schemaName, tableName, column));
                if (StringUtils.isNotEmpty(using)) {
                    buffer.append(", ").append(using);
                }
                buffer.append(")");
            }
        }
    }

    /**
     * The projection policy name is written exactly as given, with no escaping.
     */
    protected void appendProjectionPolicy(Map<String, String> columnProjectionPolicies, StringBuilder buffer, String column) {
        if (columnProjectionPolicies != null && columnProjectionPolicies.containsKey(column)) {
            String policyName = columnProjectionPolicies.get(column);
            buffer.append(" WITH PROJECTION POLICY ").append(policyName);
        }
    }

    /**
     * Appends column-level tags to the column definition as a WITH TAG (...) clause.
     */
    protected void appendColumnTags(Map<String, MapWrapper> columnTags, Database database, StringBuilder buffer, String column) {
        if (columnTags != null && columnTags.containsKey(column)) {
            MapWrapper tags = columnTags.get(column);
            if (EntryUtils.hasEntries(tags)) {
                // Column tags stay on one line joined by ", ", unlike the multi-line block written
                // by appendTableTags.
                buffer.append(" WITH TAG (");
                String tagItems = tags.getEntries().stream()
                        .map(tag -> ProSnowflakeStringUtil.formatEscapedObjectKey_EscapedQuotedValue(
                            tag.getKey(), tag.getValue(), database))
                        .collect(Collectors.joining(", "));
                buffer.append(tagItems);
                buffer.append(")");
            }
        }
    }

    /**
     * Keywords always come out in the order CREATE, OR REPLACE, TEMPORARY, TRANSIENT, the table
     * keyword, IF NOT EXISTS. For example replaceIfExists and isTransient with "TABLE" give
     * "CREATE OR REPLACE TRANSIENT TABLE ", and the trailing space leaves room for the table name.
     */
    protected void appendCreateTableModifiers(boolean replaceIfExists, boolean isTransient, boolean isTemporary, String tableKeyword, boolean ifNotExists, StringBuilder buffer) {
        buffer.append("CREATE ");

        if (replaceIfExists) {
            buffer.append("OR REPLACE ");
        }
        if (isTemporary) {
            buffer.append("TEMPORARY ");
        }
        if (isTransient) {
            buffer.append("TRANSIENT ");
        }

        buffer.append(tableKeyword).append(" ");

        if (ifNotExists) {
            buffer.append("IF NOT EXISTS ");
        }
    }

    /**
     * Sorts constraints by their name, case-insensitively, so that SQL generation
     * does not depend on Set iteration order. Null names sort as empty.
     */
    protected <T> List<T> sortConstraintsByName(Set<T> constraints, Function<T, String> nameExtractor) {
        // A null set gives an empty immutable list, so the callers' loops simply do nothing.
        if (constraints == null) {
            return Collections.emptyList();
        }

        // Sorting a copy leaves the caller's Set untouched.
        List<T> sorted = new ArrayList<>(constraints);
        // Null names compare as empty, so unnamed constraints sort first. List.sort is stable, so
        // names that differ only in case keep their Set order. nameExtractor is called up to twice
        // per constraint in each comparison.
        sorted.sort(Comparator.comparing(
            c -> nameExtractor.apply(c) != null ? nameExtractor.apply(c) : "",
            String.CASE_INSENSITIVE_ORDER
        ));
        return sorted;
    }

    /**
     * Appends a multi-column Primary Key constraint.
     */
    protected void appendMultiColumnPrimaryKey(String catalogName, String schemaName, String tableName, SnowflakePrimaryKeyConstraint pkConstraint, Database database, StringBuilder buffer) {
        // The name is trimmed to decide whether a CONSTRAINT clause is written, and the trimmed
        // form is what gets escaped.
        String pkName = StringUtils.trimToNull(pkConstraint.getConstraintName());

        // The leading comma separates this clause from the last column definition, so at least one
        // column must already be in the buffer.
        buffer.append(", ");

        if (pkName != null) {
            buffer.append("CONSTRAINT ");
            buffer.append(database.escapeConstraintName(pkName));
            buffer.append(" ");
        }

        buffer.append("PRIMARY KEY (");

        // Columns are written in the order getColumns returns them, each escaped the same way as a
        // typed column name.
        buffer.append(StringUtil.join(pkConstraint.getColumns(), ", ", col -> database.escapeColumnName(catalogName, schemaName, tableName, col, true)));

        buffer.append(")");
        appendConstraintProperties(buffer, pkConstraint);
    }

    protected void appendUniqueConstraints(String catalogName, String schemaName, String tableName, Set<UniqueConstraint> uniqueConstraints, Database database, StringBuilder buffer) {
        if (uniqueConstraints == null || uniqueConstraints.isEmpty()) return;

        // Sorting by name keeps the generated SQL the same from run to run even though the input
        // is a Set.
        List<UniqueConstraint> sortedUniqueConstraints = sortConstraintsByName(uniqueConstraints, UniqueConstraint::getConstraintName);

        for (UniqueConstraint uniqueConstraint : sortedUniqueConstraints) {
            buffer.append(", ");

            // The name is trimmed only for this check; the untrimmed name is what gets passed to
            // escapeConstraintName.
            if (StringUtils.trimToNull(uniqueConstraint.getConstraintName()) != null) {
                buffer.append("CONSTRAINT ");
                buffer.append(database.escapeConstraintName(uniqueConstraint.getConstraintName()));
                buffer.append(" ");
            }

            buffer.append("UNIQUE (");

            buffer.append(StringUtil.join(uniqueConstraint.getColumns(), ", ", col -> database.escapeColumnName(catalogName, schemaName, tableName, col, true)));

            buffer.append(")");
            appendConstraintProperties(buffer, uniqueConstraint);
        }
    }

    /**
     * Each foreign key is written for one local column, taken from getColumn, in name-sorted
     * order.
     */
    protected void appendForeignKeyConstraints(String catalogName, String schemaName, String tableName, Set<ForeignKeyConstraint> foreignKeyConstraints, Database database, StringBuilder buffer) {
        if (foreignKeyConstraints == null || foreignKeyConstraints.isEmpty()) return;

        List<ForeignKeyConstraint> sortedForeignKeyConstraints = sortConstraintsByName(foreignKeyConstraints, ForeignKeyConstraint::getForeignKeyName);

        for (ForeignKeyConstraint fkConstraint : sortedForeignKeyConstraints) {
            buffer.append(", ");

            if (StringUtils.trimToNull(fkConstraint.getForeignKeyName()) != null) {
                buffer.append("CONSTRAINT ");
                buffer.append(database.escapeConstraintName(fkConstraint.getForeignKeyName()));
                buffer.append(" ");
            }

            buffer.append("FOREIGN KEY (");
            buffer.append(database.escapeColumnName(catalogName, schemaName, tableName, fkConstraint.getColumn()));
            buffer.append(") REFERENCES ");

            // A references string, when present, is written verbatim in place of the referenced
            // table and column list built below.
            String referencesString = fkConstraint.getReferences();
            if (referencesString != null) {
                buffer.append(referencesString);
            } else {
                buffer.append(database.escapeObjectName(fkConstraint.getReferencedTableCatalogName(), fkConstraint.getReferencedTableSchemaName(), fkConstraint.getReferencedTableName(), Table.class));
                buffer.append("(");
                buffer.append(database.escapeColumnNameList(fkConstraint.getReferencedColumnNames()));
                buffer.append(")");
            }
            appendConstraintProperties(buffer, fkConstraint);
        }
    }

    /**
     * Chooses which ENFORCED and RELY values to write based on the constraint's runtime type. A
     * plain UniqueConstraint or ForeignKeyConstraint passes nulls, so it gets no extra keywords; a
     * SnowflakeUniqueConstraint with enforced false and rely true gives " NOT ENFORCED RELY".
     */
    protected void appendConstraintProperties(StringBuilder buffer, Object constraint) {
        if (constraint instanceof SnowflakePrimaryKeyConstraint pk) {
            appendSnowflakeCommonProperties(buffer, pk.getEnforced(), pk.getRely());
        }

        if (constraint instanceof UniqueConstraint) {
            Boolean enforced = constraint instanceof SnowflakeUniqueConstraint uniqueConstraint
                    ? uniqueConstraint.getEnforced() : null;
            Boolean rely = constraint instanceof SnowflakeUniqueConstraint uniqueConstraint
                    ? uniqueConstraint.getRely() : null;
            appendSnowflakeCommonProperties(buffer, enforced, rely);
        }

        if (constraint instanceof SnowflakeForeignKeyConstraint fk) {
            appendSnowflakeCommonProperties(buffer, fk.getEnforced(), fk.getRely());
        } else if (constraint instanceof ForeignKeyConstraint) {
            appendSnowflakeCommonProperties(buffer, null, null);
        }
    }

    /**
     * A null flag means the keyword is left out; ENFORCED always comes before RELY.
     */
    protected void appendSnowflakeCommonProperties(StringBuilder buffer, Boolean enforced, Boolean rely) {
        if (enforced != null) {
            buffer.append(enforced ? " ENFORCED" : " NOT ENFORCED");
        }
        if (rely != null) {
            buffer.append(rely ? " RELY" : " NORELY");
        }
    }

    /**
     * Appends a WITH ROW ACCESS POLICY clause to the buffer.
     */
    protected void appendRowAccessPolicy(StringBuilder buffer, String policyName, String on) {
        // The policy clauses begin on a new unindented line, and their names and ON, ENTITY KEY or
        // ALLOWED JOIN KEYS lists are written exactly as given.
        if (StringUtils.isNotEmpty(policyName)) {
            buffer.append("\nWITH ROW ACCESS POLICY ").append(policyName);
            if (StringUtils.isNotEmpty(on)) {
                buffer.append(" ON (").append(on).append(")");
            }
        }
    }

    /**
     * Appends a WITH AGGREGATION POLICY clause to the buffer.
     */
    protected void appendAggregationPolicy(StringBuilder buffer, String policyName, String entityKey) {
        if (StringUtils.isNotEmpty(policyName)) {
            buffer.append("\nWITH AGGREGATION POLICY ").append(policyName);
            if (StringUtils.isNotEmpty(entityKey)) {
                buffer.append(" ENTITY KEY (").append(entityKey).append(")");
            }
        }
    }

    /**
     * Appends a WITH JOIN POLICY clause to the buffer.
     */
    protected void appendJoinPolicy(StringBuilder buffer, String policyName, String allowedJoinKeys) {
        if (StringUtils.isNotEmpty(policyName)) {
            buffer.append("\nWITH JOIN POLICY ").append(policyName);
            if (StringUtils.isNotEmpty(allowedJoinKeys)) {
                buffer.append(" ALLOWED JOIN KEYS (").append(allowedJoinKeys).append(")");
            }
        }
    }

    /**
     * Appends a WITH TAG clause to the buffer as a multi-line block.
     */
    protected void appendTableTags(StringBuilder buffer, MapWrapper tags, Database database) {
        // Each tag sits on its own line indented eight spaces, with a comma after every tag except
        // the last, and the block closes on a new line with ")". Tags a=x and b=y give two lines
        // followed by the closing line.
        if (EntryUtils.hasEntries(tags)) {
            String tagItems = tags.getEntries().stream()
                    .map(tag -> "\n        " + ProSnowflakeStringUtil.formatEscapedObjectKey_EscapedQuotedValue(tag.getKey(), tag.getValue(), database))
                    .collect(Collectors.joining(","));
            buffer.append("\nWITH TAG (").append(tagItems).append("\n    )");
        }
    }
}
