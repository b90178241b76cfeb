// The example program: it plays the host framework's part and no more. It builds the project's
// changes by their changelog names, as the host's changelog parser would, asks them for their
// statements, validates each and renders it through the SQL generator the host picks, prints the
// SQL and executes it on the Snowflake stand-in.
package example;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.change.ChangeFactory;
import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange;
import liquibase.ext.snowflake.change.column.dto.AlterColumnCommentConfig;
import liquibase.executor.ExecutorService;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

public final class Example {

    private static final SnowflakeDatabase DATABASE = new SnowflakeDatabase();

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        AlterSnowflakeStandardTableColumnChange alterColumn = (AlterSnowflakeStandardTableColumnChange) change("alterColumn");
        alterColumn.setTableName("ORDERS");
        alterColumn.setColumnName("NOTE");
        alterColumn.setAlterDataType(new AlterSnowflakeStandardTableColumnChange.AlterDataType("VARCHAR(200)"));
        alterColumn.setAlterColumnComment(new AlterColumnCommentConfig("Customer's note", null));
        run(alterColumn);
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
