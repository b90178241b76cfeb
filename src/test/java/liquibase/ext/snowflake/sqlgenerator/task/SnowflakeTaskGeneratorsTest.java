/*
 * Checks the CREATE, DROP and EXECUTE TASK generators and the create validator. The create output
 * puts each property on its own line, indented four spaces, in a fixed order, then AS and the body
 * on separate lines. Render.map feeds tag, contact and session-parameter maps in argument order,
 * and that order survives into the SQL. Validation collects every broken rule in one list instead
 * of stopping at the first.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import static liquibase.ext.snowflake.sqlgenerator.Render.errors;
import static liquibase.ext.snowflake.sqlgenerator.Render.map;
import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import liquibase.ext.snowflake.statement.task.CreateSnowflakeTaskStatement;
import liquibase.ext.snowflake.statement.task.DropSnowflakeTaskStatement;
import liquibase.ext.snowflake.statement.task.ExecuteSnowflakeTaskStatement;
import liquibase.ext.snowflake.structure.task.AfterTask;

import org.junit.jupiter.api.Test;

class SnowflakeTaskGeneratorsTest {

    @Test
    void createTaskRendersEveryClauseInOrder() {
        CreateSnowflakeTaskStatement statement = new CreateSnowflakeTaskStatement();
        statement.setCatalogName("DB");
        statement.setSchemaName("S");
        statement.setTaskName("T");
        statement.setIfNotExists(true);
        // The tag value is quoted with its quote doubled ('prod''s'), while the dotted key is left
        // as is.
        statement.setTags(map("GOV.ENV", "prod's"));
        // The purpose Steward becomes STEWARD and the contact value renders unquoted.
        statement.setContacts(map("Steward", "C.LEAD"));
        statement.setUserTaskManagedInitialWarehouseSize("SMALL");
        statement.setConfig("{}");
        statement.setAllowOverlappingExecution(true);
        // UTC renders quoted and 10 unquoted; the parameters are separated by a comma and newline.
        statement.setSessionParameters(map("TIMEZONE", "UTC", "LOCK_TIMEOUT", "10"));
        statement.setErrorIntegration("ERR");
        statement.setSuccessIntegration("OK");
        statement.setComment("it's");
        statement.setFinalize("S.ROOT");
        // Predecessors are joined with ", " after AFTER.
        statement.setAfter(List.of(new AfterTask("A"), new AfterTask("S.B")));
        statement.setExecuteAsUser("LOADER");
        statement.setWhenClause("SYSTEM$STREAM_HAS_DATA('ST')");
        statement.setAsClause("SELECT 1");

        // No warehouse or schedule is set, yet validation passes: the managed initial size stands
        // in for the warehouse, and the finalize target stands in for a schedule.
        assertEquals(List.of(), errors(statement));
        assertEquals(List.of("CREATE TASK IF NOT EXISTS DB.S.T"
            + "\n    WITH TAG (\n        GOV.ENV = 'prod''s'\n    )"
            + "\n    WITH CONTACT (\n        STEWARD = C.LEAD\n    )"
            + "\n    USER_TASK_MANAGED_INITIAL_WAREHOUSE_SIZE = 'SMALL'"
            + "\n    CONFIG = '{}'"
            + "\n    ALLOW_OVERLAPPING_EXECUTION = TRUE"
            + "\n    TIMEZONE = 'UTC',\n    LOCK_TIMEOUT = 10"
            + "\n    ERROR_INTEGRATION = ERR"
            + "\n    SUCCESS_INTEGRATION = OK"
            + "\n    COMMENT = 'it''s'"
            + "\n    FINALIZE = S.ROOT"
            + "\n    AFTER A, S.B"
            + "\n    EXECUTE AS USER LOADER"
            + "\n    WHEN SYSTEM$STREAM_HAS_DATA('ST')"
            + "\nAS\nSELECT 1"), sql(statement));

        // A task with no predecessors may hold a null after list, as validation allows.
        CreateSnowflakeTaskStatement root = new CreateSnowflakeTaskStatement();
        root.setTaskName("T");
        root.setWarehouse("WH");
        root.setSchedule("5 MINUTE");
        root.setAfter(null);
        root.setAsClause("SELECT 1");
        assertEquals(List.of(), errors(root));
        // The schedule is quoted while the warehouse is not.
        assertEquals(List.of("CREATE TASK T\n    WAREHOUSE = WH\n    SCHEDULE = '5 MINUTE'\nAS\nSELECT 1"), sql(root));
    }

    @Test
    void createTaskValidationCollectsEveryBrokenRule() {
        CreateSnowflakeTaskStatement statement = new CreateSnowflakeTaskStatement();
        statement.setReplaceIfExists(true);
        statement.setAlterIfExists(true);
        statement.setWarehouse("WH");
        statement.setUserTaskManagedInitialWarehouseSize("huge");
        statement.setFinalize("ROOT");
        statement.setSchedule("5 MINUTE");
        // 101 predecessors break the limit of 100, and with a schedule set they also break the
        // no-schedule rule for child tasks.
        statement.setAfter(Collections.nCopies(101, new AfterTask("A")));
        statement.setContacts(map("Owner", "C"));

        List<String> errors = errors(statement);
        // Errors come in a fixed order: required fields, create modes, warehouse, finalizer or
        // schedule, AFTER rules, then unknown size and contact values. Setting both warehouse and
        // size, or both finalize and schedule, also fails.
        assertEquals(List.of(
            "taskName is required",
            "asClause is required",
            "Only one of [replaceIfExists, alterIfExists, ifNotExists] properties can be set to 'true'",
            "either warehouse or userTaskManagedInitialWarehouseSize fields should be set for createTask on snowflake",
            "either finalizer or SCHEDULE fields should be set for createTask on snowflake",
            "child tasks (tasks with AFTER clause) cannot have a SCHEDULE",
            "Maximum of 100 predecessor tasks allowed in AFTER clause. Found: 101"), errors.subList(0, 7));
        // The two value errors go on to list the valid values, so only their starts are compared.
        assertEquals(9, errors.size());
        assertTrue(errors.get(7).startsWith("Invalid userTaskManagedInitialWarehouseSize: huge."));
        assertTrue(errors.get(8).startsWith("Invalid values for contact purpose: [Owner]."));

        CreateSnowflakeTaskStatement plain = new CreateSnowflakeTaskStatement();
        plain.setTaskName("T");
        // Lower-case x-small is an accepted size.
        plain.setUserTaskManagedInitialWarehouseSize("x-small");
        // Exactly 100 predecessors pass, and this child task needs neither schedule nor finalizer.
        plain.setAfter(Collections.nCopies(100, new AfterTask("A")));
        plain.setAsClause("SELECT 1");
        assertEquals(List.of(), errors(plain));
    }

    @Test
    void dropTask() {
        // The name holds a space, so it is quoted after DB.S.
        assertEquals(List.of("DROP TASK IF EXISTS DB.S.\"my task\""), sql(new DropSnowflakeTaskStatement("DB", "S", "my task", true)));
        assertEquals(List.of("taskName is required"), errors(new DropSnowflakeTaskStatement("DB", "S", null, false)));
    }

    @Test
    void executeTask() {
        // The trailing true adds RETRY LAST; the null catalog leaves S.T.
        assertEquals(List.of("EXECUTE TASK S.T RETRY LAST"), sql(new ExecuteSnowflakeTaskStatement(null, "S", "T", true)));
        // An empty task name counts as missing, like null in the drop case.
        assertEquals(List.of("taskName is required"), errors(new ExecuteSnowflakeTaskStatement(null, "S", "", false)));
    }
}
