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
import liquibase.ext.snowflake.change.column.AlterSnowflakeStandardTableColumnChange;
import liquibase.ext.snowflake.change.column.dto.AlterColumnCommentConfig;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.change.table.AlterSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.change.table.AlterSnowflakeStandardTableChange;
import liquibase.ext.snowflake.change.table.CloneSnowflakeDynamicTableChange;
import liquibase.ext.snowflake.change.table.CloneSnowflakeStandardTableChange;
import liquibase.ext.snowflake.change.task.AlterTaskChange;
import liquibase.ext.snowflake.statement.table.dynamic.CreateSnowflakeDynamicTableStatement;
import liquibase.ext.snowflake.statement.task.CreateSnowflakeTaskStatement;
import liquibase.ext.snowflake.statement.task.DropSnowflakeTaskStatement;
import liquibase.ext.snowflake.statement.task.ExecuteSnowflakeTaskStatement;
import liquibase.ext.snowflake.structure.task.AfterTask;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.UnsetContact;
import liquibase.ext.snowflake.util.UnsetSessionParam;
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
        AlterTaskChange alterTask = (AlterTaskChange) change("alterTask");
        alterTask.setSchemaName("ANALYTICS");
        alterTask.setTaskName("NIGHTLY_LOAD");
        alterTask.setIfExists(true);
        alterTask.setNewErrorIntegration("LOAD_ERRORS");
        AlterTaskChange.AlterContacts contacts = new AlterTaskChange.AlterContacts();
        contacts.getSetContacts().setEntry(new Entry("Steward", "DATA_TEAM"));
        contacts.getUnsetContacts().getUnsetContact().add(new UnsetContact("Support"));
        alterTask.setAlterContacts(contacts);
        AlterTaskChange.AlterSessionParams sessionParams = new AlterTaskChange.AlterSessionParams();
        sessionParams.getSetSessionParams().setEntry(new Entry("TIMEZONE", "UTC"));
        sessionParams.getUnsetSessionParams().getUnsetSessionParam().add(new UnsetSessionParam("QUERY_TAG"));
        alterTask.setAlterSessionParams(sessionParams);
        AlterTaskChange.AlterTags tags = new AlterTaskChange.AlterTags();
        tags.getSetTags().setEntry(new Entry("GOVERNANCE.COST_CENTER", "finance"));
        alterTask.setAlterTags(tags);
        AlterTaskChange.AlterOrder order = new AlterTaskChange.AlterOrder();
        order.getNewAfter().getAfterTask().add(new AfterTask("EXTRACT_ORDERS"));
        order.getRemoveAfter().getAfterTask().add(new AfterTask("OLD_EXTRACT"));
        alterTask.setAlterOrder(order);
        alterTask.setAlterState(new AlterTaskChange.AlterState(true, null));
        alterTask.setAlterFinalize(new AlterTaskChange.AlterFinalize("CLEANUP_LOAD", null));
        alterTask.setAlterWarehouse(new AlterTaskChange.AlterWarehouse("LOAD_WH", null, null));
        alterTask.setAlterSchedule(new AlterTaskChange.AlterSchedule("USING CRON 0 2 * * * UTC", null));
        alterTask.setAlterConfig(new AlterTaskChange.AlterConfig(null, true));
        alterTask.setAlterWhenClause(new AlterTaskChange.AlterWhenClause("SYSTEM$STREAM_HAS_DATA('ORDERS_STREAM')", null));
        alterTask.setAlterAsClause(new AlterTaskChange.AlterAsClause("INSERT INTO LOADS SELECT * FROM ORDERS_STREAM"));
        alterTask.setAlterAllowOverlappingExecution(new AlterTaskChange.AlterAllowOverlappingExecution(true, null));
        alterTask.setAlterComment(new AlterTaskChange.AlterComment("Loads last night's orders", null));
        alterTask.setAlterTargetCompletionInterval(new AlterTaskChange.AlterTargetCompletionInterval(null, true));
        alterTask.setAlterExecuteAsUser(new AlterTaskChange.AlterExecuteAsUser("LOADER", null));
        run(alterTask);

        CreateSnowflakeTaskStatement createTask = new CreateSnowflakeTaskStatement();
        createTask.setSchemaName("ANALYTICS");
        createTask.setTaskName("HOURLY_REFRESH");
        createTask.setReplaceIfExists(true);
        createTask.setWarehouse("LOAD_WH");
        createTask.setSchedule("60 MINUTE");
        createTask.setComment("Refreshes the summary");
        createTask.setAsClause("CALL REFRESH_SUMMARY()");
        run(createTask);
        run(new ExecuteSnowflakeTaskStatement(null, "ANALYTICS", "HOURLY_REFRESH", true));
        run(new DropSnowflakeTaskStatement(null, "ANALYTICS", "HOURLY_REFRESH", true));

        AlterSnowflakeStandardTableColumnChange alterColumn = (AlterSnowflakeStandardTableColumnChange) change("alterColumn");
        alterColumn.setTableName("ORDERS");
        alterColumn.setColumnName("NOTE");
        alterColumn.setAlterDataType(new AlterSnowflakeStandardTableColumnChange.AlterDataType("VARCHAR(200)"));
        alterColumn.setAlterColumnComment(new AlterColumnCommentConfig("Customer's note", null));
        run(alterColumn);
        AlterSnowflakeStandardTableChange alterTable = (AlterSnowflakeStandardTableChange) change("alterTable");
        alterTable.setSchemaName("PUBLIC");
        alterTable.setTableName("ORDERS");
        alterTable.setAlterComment(new AlterSnowflakeStandardTableChange.AlterComment("Customer orders", null));
        alterTable.setAlterClustering(new AlterSnowflakeStandardTableChange.AlterClustering("ORDER_DATE", null, null, null));
        alterTable.setAlterDataRetention(new AlterSnowflakeStandardTableChange.AlterDataRetention(7, null, null, true));
        alterTable.setSwapWith(new AlterSnowflakeStandardTableChange.SwapWith("ORDERS_STAGING"));
        run(alterTable);
        AlterSnowflakeDynamicTableChange alterDynamicTable = (AlterSnowflakeDynamicTableChange) change("alterDynamicTable");
        alterDynamicTable.setSchemaName("PUBLIC");
        alterDynamicTable.setTableName("ORDER_TOTALS");
        alterDynamicTable.setAlterTargetLag(new AlterSnowflakeDynamicTableChange.AlterTargetLag("DOWNSTREAM"));
        alterDynamicTable.setAlterWarehouse(new AlterSnowflakeDynamicTableChange.AlterWarehouse("REFRESH_WH"));
        alterDynamicTable.setAlterState(new AlterSnowflakeDynamicTableChange.AlterState(null, null, true, null));
        alterDynamicTable.setRenameTo(new AlterSnowflakeDynamicTableChange.RenameTo("CUSTOMER_TOTALS", null, null));
        run(alterDynamicTable);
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
