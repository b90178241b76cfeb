/*
 * Calls the work methods of the Snowflake diff change generators directly and checks what they
 * produce. For a changed standard-table column, differences are given as field, reference value,
 * compared value, passed to fixChanged, and the changes' statements are rendered to SQL; each
 * statement moves the column toward the reference side. Missing primary and foreign keys are
 * checked on the fields of the resulting add-key changes, and a last test loads the registered
 * generators through ServiceLoader.
 */
package liquibase.ext.snowflake.diff.output.changelog.table;

import static liquibase.ext.snowflake.sqlgenerator.Render.DATABASE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;

import liquibase.change.Change;
import liquibase.change.core.AddForeignKeyConstraintChange;
import liquibase.change.core.AddPrimaryKeyChange;
import liquibase.change.core.AddUniqueConstraintChange;
import liquibase.change.core.DropUniqueConstraintChange;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.ChangeGenerator;
import liquibase.ext.snowflake.sqlgenerator.Render;
import liquibase.ext.snowflake.structure.SnowflakeForeignKey;
import liquibase.ext.snowflake.structure.SnowflakePrimaryKey;
import liquibase.ext.snowflake.structure.SnowflakeStandardTable;
import liquibase.ext.snowflake.structure.SnowflakeStandardTableColumn;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import org.junit.jupiter.api.Test;

/**
 * The generators start behind the licence check, which always refuses here: their work methods
 * are called directly, as the host would call them with a licence.
 */
class SnowflakeDiffChangeGeneratorsTest {

    /**
     * Every column statement must start with this qualified prefix, built from the table and
     * column named in the constructor.
     */
    private static final String HEAD = "ALTER TABLE DB.S.ORDERS ALTER COLUMN NOTE ";
    /**
     * Asks for catalog and schema in generated changes; the primary key test shows that with both
     * false they come out null.
     */
    private static final DiffOutputControl WITH_SCHEMA = new DiffOutputControl(true, true);

    /**
     * Recreated per test, so the setTable(null) and setMaskingPolicyUsing calls in single tests do
     * not leak into others.
     */
    private final SnowflakeStandardTable table = new SnowflakeStandardTable();
    private final SnowflakeStandardTableColumn column = new SnowflakeStandardTableColumn();

    SnowflakeDiffChangeGeneratorsTest() {
        table.setName("ORDERS");
        table.setSchema(new Schema("DB", "S"));
        column.setName("NOTE");
        column.setTable(table);
    }

    /**
     * The changes for differences given as field, reference value, compared value.
     */
    private Change[] fix(Object... differences) {
        // Reads the arguments three at a time, so their count must be a multiple of three:
        // ("nullable", false, true) becomes one difference with reference false and compared true.
        ObjectDifferences objectDifferences = new ObjectDifferences();
        for (int i = 0; i < differences.length; i += 3) {
            objectDifferences.addDifference((String) differences[i], differences[i + 1], differences[i + 2]);
        }
        return new ChangedSnowflakeStandardTableColumnChangeGenerator().fixChanged(column, objectDifferences, WITH_SCHEMA, DATABASE, DATABASE, null);
    }

    private List<String> sql(Object... differences) {
        // Flattens every change into its statements and each statement into rendered SQL, keeping
        // the order the generator produced.
        return Arrays.stream(fix(differences)).flatMap(change -> Arrays.stream(change.generateStatements(DATABASE)))
                .flatMap(statement -> Render.sql(statement).stream()).toList();
    }

    @Test
    void aChangedColumnBecomesAlterColumnChangesThatRenderToSql() {
        // The differences are given as comment, nullability, type, yet the statements come out as
        // type, NOT NULL, comment; the comment's apostrophe is doubled.
        assertEquals(List.of(HEAD + "SET DATA TYPE NUMBER(20,0)", HEAD + "SET NOT NULL", HEAD + "COMMENT 'it''s'"),
                sql("remarks", "it's", null, "nullable", false, true, "type", "NUMBER(20,0)", "NUMBER(10,0)"));
        column.setTable(null);
        // Without a table the column yields no change at all.
        assertEquals(0, fix("nullable", false, true).length);
    }

    @Test
    void aCollationIsKeptBecauseAlterTableCannotChangeIt() {
        // Only the collation differs here, and no statement comes out.
        assertEquals(List.of(), sql("type", "VARCHAR(10) COLLATE 'fr'", "VARCHAR(10) COLLATE 'en'"));
        // A size change keeps the compared side's collation 'en', not the reference's 'fr'.
        assertEquals(List.of(HEAD + "SET DATA TYPE VARCHAR(20) COLLATE 'en'"), sql("type", "VARCHAR(20) COLLATE 'fr'", "VARCHAR(10) COLLATE 'en'"));
        // When the collations differ only in case the statement carries the reference's 'fr'.
        assertEquals(List.of(HEAD + "SET DATA TYPE VARCHAR(20) COLLATE 'fr'"), sql("type", "VARCHAR(20) COLLATE 'fr'", "VARCHAR(10) COLLATE 'FR'"));
        // When the compared type has no collation, none is added.
        assertEquals(List.of(HEAD + "SET DATA TYPE VARCHAR(20)"), sql("type", "VARCHAR(20) COLLATE 'fr'", "VARCHAR(10)"));
    }

    @Test
    void nullabilityAndDefaultsFollowTheReference() {
        // The reference is nullable, so NOT NULL is dropped.
        assertEquals(List.of(HEAD + "DROP NOT NULL"), sql("nullable", true, false));
        assertEquals(List.of(HEAD + "SET DEFAULT S.SEQ.NEXTVAL"), sql("defaultValue", "S.SEQ.NEXTVAL", null));
        // This default on the reference yields no statement, unlike the sequence default above.
        assertEquals(List.of(), sql("defaultValue", "CURRENT_TIMESTAMP()", null));
        // A null reference default drops the default, and a null reference comment unsets it.
        assertEquals(List.of(HEAD + "DROP DEFAULT", HEAD + "UNSET COMMENT"), sql("defaultValue", null, "S.SEQ.NEXTVAL", "remarks", null, "x"));
    }

    @Test
    void policiesAreSetWithForceOrUnset() {
        column.setMaskingPolicyUsing("REGION");
        // With REGION as the column's current using column, the policy is set USING (NOTE,
        // REGION): the column's own name first.
        assertEquals(List.of(HEAD + "SET MASKING POLICY P.MASK USING (NOTE, REGION) FORCE"), sql("maskingPolicy", "P.MASK", null));
        // A difference on maskingPolicyUsing supplies the reference value CITY instead.
        assertEquals(List.of(HEAD + "SET MASKING POLICY P.MASK USING (NOTE, CITY) FORCE"),
                sql("maskingPolicy", "P.MASK", "P.OLD", "maskingPolicyUsing", "CITY", "REGION"));
        assertEquals(List.of(HEAD + "UNSET MASKING POLICY", HEAD + "SET PROJECTION POLICY P.PROJ FORCE"),
                sql("maskingPolicy", null, "P.MASK", "projectionPolicy", "P.PROJ", null));
        assertEquals(List.of(HEAD + "UNSET PROJECTION POLICY"), sql("projectionPolicy", null, "P.PROJ"));
    }

    @Test
    void tagsAreSetAndUnsetAndUniqueIsAddedOrDropped() {
        // Reference A=1, B=2 against compared B=3, C=4: A is added and B changed in one SET, then
        // C is unset; the TreeMap keeps A before B.
        assertEquals(List.of(HEAD + "SET TAG A = '1', B = '2'", HEAD + "UNSET TAG C"),
                sql("tags", new TreeMap<>(Map.of("A", "1", "B", "2")), Map.of("B", "3", "C", "4")));
        // A null reference map unsets every compared tag.
        assertEquals(List.of(HEAD + "UNSET TAG C"), sql("tags", null, Map.of("C", "4")));
        assertEquals(List.of(), sql("tags", Map.of("A", "1"), Map.of("A", "1")));

        // A unique flag only on the reference adds a unique constraint on NOTE of DB.S.ORDERS;
        // only on the compared side it drops one.
        AddUniqueConstraintChange add = (AddUniqueConstraintChange) fix("unique", true, null)[0];
        assertEquals(List.of("DB", "S", "ORDERS", "NOTE"), List.of(add.getCatalogName(), add.getSchemaName(), add.getTableName(), add.getColumnNames()));
        DropUniqueConstraintChange drop = (DropUniqueConstraintChange) fix("unique", null, true)[0];
        assertEquals(List.of("DB", "S", "ORDERS", "NOTE"), List.of(drop.getCatalogName(), drop.getSchemaName(), drop.getTableName(), drop.getUniqueColumns()));
    }

    @Test
    void aMissingPrimaryKeyBecomesAnAddPrimaryKeyChange() {
        SnowflakePrimaryKey key = new SnowflakePrimaryKey();
        key.setName("PK_ORDERS");
        key.setTable(table);
        // Columns are joined in insertion order as "ID, TENANT", and RELY true is carried into the
        // change.
        key.addColumn("ID");
        key.addColumn("TENANT");
        key.setRely(true);
        AddPrimaryKeyChange change = (AddPrimaryKeyChange) new MissingSnowflakePrimaryKeyChangeGenerator()
                .fixMissing(key, WITH_SCHEMA, DATABASE, DATABASE, null)[0];
        assertEquals(List.of("DB", "S", "ORDERS", "PK_ORDERS", "ID, TENANT", true), List.of(change.getCatalogName(), change.getSchemaName(),
                change.getTableName(), change.getConstraintName(), change.getColumnNames(), change.getRely()));
        key.setRely(null);
        // Without catalog or schema output both names are null while the table name stays; a null
        // RELY stays null.
        change = (AddPrimaryKeyChange) new MissingSnowflakePrimaryKeyChangeGenerator().fixMissing(key, new DiffOutputControl(false, false), DATABASE, DATABASE, null)[0];
        assertEquals(Arrays.asList(null, null, "ORDERS", null), Arrays.asList(change.getCatalogName(), change.getSchemaName(), change.getTableName(), change.getRely()));
    }

    @Test
    void aMissingForeignKeyBecomesAnAddForeignKeyChangeToAnotherSchema() {
        SnowflakeForeignKey key = new SnowflakeForeignKey();
        key.setName("FK_CUSTOMER");
        key.setForeignKeyTable(table);
        // Called twice, the setter adds a second column rather than replacing the first, so the
        // change lists CUSTOMER_ID, TENANT_ID.
        key.setForeignKeyColumn("CUSTOMER_ID");
        key.setForeignKeyColumn("TENANT_ID");
        // The referenced table lives in another database and schema, which pass to the change as
        // referenced catalog and schema.
        key.setPrimaryKeyDatabase("CRM_DB");
        key.setPrimaryKeySchema("CRM");
        key.setPrimaryKeyTable("CUSTOMERS");
        key.addPrimaryKeyColumn("ID");
        key.addPrimaryKeyColumn("TENANT");
        AddForeignKeyConstraintChange change = (AddForeignKeyConstraintChange) new MissingSnowflakeForeignKeyChangeGenerator()
                .fixMissing(key, WITH_SCHEMA, DATABASE, DATABASE, null)[0];
        assertEquals(List.of("FK_CUSTOMER", "DB", "S", "ORDERS", "CUSTOMER_ID, TENANT_ID", "CRM_DB", "CRM", "CUSTOMERS", "ID, TENANT"),
                List.of(change.getConstraintName(), change.getBaseTableCatalogName(), change.getBaseTableSchemaName(), change.getBaseTableName(),
                        change.getBaseColumnNames(), change.getReferencedTableCatalogName(), change.getReferencedTableSchemaName(),
                        change.getReferencedTableName(), change.getReferencedColumnNames()));
    }

    @Test
    void everyRegisteredGeneratorDeclinesWithoutALicence() {
        List<ChangeGenerator> generators = ServiceLoader.load(ChangeGenerator.class).stream().map(ServiceLoader.Provider::get).toList();
        // Exactly three generators are registered for the ChangeGenerator service.
        assertEquals(3, generators.size());
        List<Class<? extends DatabaseObject>> types = List.of(SnowflakeStandardTableColumn.class, SnowflakePrimaryKey.class, SnowflakeForeignKey.class);
        for (ChangeGenerator generator : generators) {
            for (Class<? extends DatabaseObject> type : types) {
                // Each generator returns PRIORITY_NONE for each of the three types.
                assertEquals(ChangeGenerator.PRIORITY_NONE, generator.getPriority(type, DATABASE));
            }
        }
    }
}
