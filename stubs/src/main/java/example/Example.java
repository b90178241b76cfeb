// The example program: it plays the host framework's part and no more. It builds the project's
// changes by their changelog names, as the host's changelog parser would, asks them for their
// statements, validates each and renders it through the SQL generator the host picks, prints the
// SQL and executes it on the Snowflake stand-in.
package example;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.datatype.LiquibaseDataType;
import liquibase.exception.ValidationErrors;
import liquibase.executor.ExecutorService;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.change.table.CloneSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.change.table.CloneSnowflakeStandardTableChange;
import liquibase.ext.snowflake.statement.table.dynamic.CreateSnowflakeDynamicTableStatement;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

public final class Example {

    private static final SnowflakeDatabase DATABASE = new SnowflakeDatabase();

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        CloneSnowflakeStandardTableChange cloneTable = (CloneSnowflakeStandardTableChange) change("cloneTable");
        cloneTable.setSourceTableName("ORDERS");
        cloneTable.setTargetTableName("ORDERS_AT_NOON");
        cloneTable.setTimeTravelClause(new TimeTravelClause("AT", "2024-01-01 12:00:00", null, null));
        run(cloneTable);
        CloneSnowflakeDynamicTableChange cloneDynamicTable = (CloneSnowflakeDynamicTableChange) change("cloneDynamicTable");
        cloneDynamicTable.setSourceTableName("DAILY_TOTALS");
        cloneDynamicTable.setTargetTableName("DAILY_TOTALS_COPY");
        cloneDynamicTable.setTargetLag("1 hour");
        run(cloneDynamicTable);
        CreateSnowflakeDynamicTableStatement dynamicTable = new CreateSnowflakeDynamicTableStatement(null, "PUBLIC", "ORDER_TOTALS", null, false);
        dynamicTable.addColumn("CUSTOMER_ID", new LiquibaseDataType("NUMBER")).addColumn("TOTAL", new LiquibaseDataType("NUMBER(12,2)"));
        dynamicTable.setTargetLag("5 minutes");
        dynamicTable.setWarehouse("COMPUTE_WH");
        dynamicTable.setQuery("SELECT CUSTOMER_ID, SUM(AMOUNT) FROM ORDERS GROUP BY CUSTOMER_ID");
        run(dynamicTable);
        System.out.println("-- " + DATABASE.getExecutedSql().size() + " statements executed");
    }

    /**
     * A change as the changelog parser builds it: found by its name, then filled in.
     */
    static Change change(String name) {
        return ChangeFactory.getInstance().create(name);
    }

    static void run(Change change) throws Exception {
        System.out.println("-- " + change.getConfirmationMessage());
        for (SqlStatement statement : change.generateStatements(DATABASE)) {
            run(statement);
        }
    }

    static void run(SqlStatement statement) throws Exception {
        ValidationErrors errors = SqlGeneratorFactory.getInstance().validate(statement, DATABASE);
        if (errors.hasErrors()) {
            throw new IllegalStateException(statement.getClass().getSimpleName() + ": " + errors);
        }
        for (Sql sql : SqlGeneratorFactory.getInstance().generateSql(statement, DATABASE)) {
            System.out.println(sql.toSql() + ";");
        }
        Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", DATABASE).execute(statement);
    }
}
