// The example program: it plays the host framework's part and no more. It builds the project's
// changes by their changelog names, as the host's changelog parser would, asks them for their
// statements, validates each and renders it through the SQL generator the host picks, prints the
// SQL and executes it on the Snowflake stand-in.
package example;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.exception.ValidationErrors;
import liquibase.executor.ExecutorService;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

public final class Example {

    private static final SnowflakeDatabase DATABASE = new SnowflakeDatabase();

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        AlterSnowflakeStandardTableChange alterTable = (AlterSnowflakeStandardTableChange) change("alterTable");
        alterTable.setSchemaName("PUBLIC");
        alterTable.setTableName("ORDERS");
        alterTable.setAlterComment(new AlterSnowflakeStandardTableChange.AlterComment("Customer orders", null));
        alterTable.setAlterClustering(new AlterSnowflakeStandardTableChange.AlterClustering("ORDER_DATE", null, null, null));
        alterTable.setAlterDataRetention(new AlterSnowflakeStandardTableChange.AlterDataRetention(7, null, null, true));
        alterTable.setSwapWith(new AlterSnowflakeStandardTableChange.SwapWith("ORDERS_STAGING"));
        run(alterTable);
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
