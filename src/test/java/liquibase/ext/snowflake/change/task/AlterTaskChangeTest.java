/*
 * Fills every group of an alter-task change and checks the exact ALTER TASK statements it renders.
 * A group with both set and unset parts yields two statements, the SET first, and several entries
 * of one part share a single comma-separated clause. The test also pins quoting: a task name with
 * a space is double-quoted, values such as UTC, XSMALL and a schedule are single-quoted with
 * apostrophes doubled, and a contact purpose is mapped to its Snowflake keyword.
 */
package liquibase.ext.snowflake.change.task;

import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import liquibase.change.ChangeFactory;
import liquibase.ext.snowflake.structure.task.AfterTask;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.UnsetContact;
import liquibase.ext.snowflake.util.UnsetSessionParam;
import liquibase.ext.snowflake.util.UnsetTag;

import org.junit.jupiter.api.Test;

class AlterTaskChangeTest {

    @Test
    void everyGroupBecomesItsOwnAlterTaskInOrder() {
        AlterTaskChange change = (AlterTaskChange) ChangeFactory.getInstance().create("alterTask");
        change.setCatalogName("DB");
        change.setSchemaName("PUBLIC");
        // The space in the name makes it render double-quoted as DB.PUBLIC."my task".
        change.setTaskName("my task");
        change.setIfExists(true);
        // Both integrations join one SET statement, error integration first.
        change.setNewErrorIntegration("ERR_INT");
        change.setNewSuccessIntegration("OK_INT");
        AlterTaskChange.AlterContacts contacts = new AlterTaskChange.AlterContacts();
        // The purpose approver renders as ACCESS_APPROVAL, so purposes are mapped rather than only
        // upper-cased; Support below becomes SUPPORT.
        contacts.getSetContacts().setEntry(new Entry("approver", "GOV.CONTACTS.LEAD"));
        contacts.getUnsetContacts().getUnsetContact().add(new UnsetContact("Support"));
        change.setAlterContacts(contacts);
        AlterTaskChange.AlterSessionParams params = new AlterTaskChange.AlterSessionParams();
        params.getSetSessionParams().setEntry(new Entry("TIMEZONE", "UTC"));
        // Though given as the text "60", the timeout renders unquoted, while UTC renders as 'UTC'.
        params.getSetSessionParams().setEntry(new Entry("STATEMENT_TIMEOUT_IN_SECONDS", "60"));
        params.getUnsetSessionParams().getUnsetSessionParam().add(new UnsetSessionParam("QUERY_TAG"));
        change.setAlterSessionParams(params);
        AlterTaskChange.AlterTags tags = new AlterTaskChange.AlterTags();
        // The apostrophe in o'neil is doubled inside the quotes.
        tags.getSetTags().setEntry(new Entry("COST_CENTER", "o'neil"));
        tags.getUnsetTags().getUnsetTag().add(new UnsetTag("OWNER"));
        // Both names join one UNSET TAG statement; the qualified GOV.TAGS.ENV passes through as
        // written.
        tags.getUnsetTags().getUnsetTag().add(new UnsetTag("GOV.TAGS.ENV"));
        change.setAlterTags(tags);
        AlterTaskChange.AlterOrder order = new AlterTaskChange.AlterOrder();
        order.getNewAfter().getAfterTask().add(new AfterTask("A"));
        // The predecessors render in insertion order as ADD AFTER A, S.B.
        order.getNewAfter().getAfterTask().add(new AfterTask("S.B"));
        change.setAlterOrder(order);
        change.setAlterState(new AlterTaskChange.AlterState(null, true));
        // Only the second flag is set, giving UNSET FINALIZE.
        change.setAlterFinalize(new AlterTaskChange.AlterFinalize(null, true));
        // The size in the middle argument sets USER_TASK_MANAGED_INITIAL_WAREHOUSE_SIZE =
        // 'XSMALL'.
        change.setAlterWarehouse(new AlterTaskChange.AlterWarehouse(null, "XSMALL", null));
        change.setAlterSchedule(new AlterTaskChange.AlterSchedule("5 MINUTE", null));
        change.setAlterConfig(new AlterTaskChange.AlterConfig("{\"env\": 1}", null));
        // The second flag removes the WHEN condition rather than setting one.
        change.setAlterWhenClause(new AlterTaskChange.AlterWhenClause(null, true));
        // The body follows MODIFY AS unquoted.
        change.setAlterAsClause(new AlterTaskChange.AlterAsClause("SELECT 1"));
        change.setAlterAllowOverlappingExecution(new AlterTaskChange.AlterAllowOverlappingExecution(null, true));
        change.setAlterComment(new AlterTaskChange.AlterComment(null, true));
        change.setAlterTargetCompletionInterval(new AlterTaskChange.AlterTargetCompletionInterval("2 HOURS", null));
        change.setAlterExecuteAsUser(new AlterTaskChange.AlterExecuteAsUser(null, true));

        List<String> sql = sql(change);

        // Every statement must start with this prefix, IF EXISTS included.
        String task = "ALTER TASK IF EXISTS DB.PUBLIC.\"my task\" ";
        assertEquals(List.of(
            task + "SET ERROR_INTEGRATION = ERR_INT, SUCCESS_INTEGRATION = OK_INT",
            task + "SET CONTACT ACCESS_APPROVAL = GOV.CONTACTS.LEAD",
            task + "UNSET CONTACT SUPPORT",
            task + "SET TIMEZONE = 'UTC', STATEMENT_TIMEOUT_IN_SECONDS = 60",
            task + "UNSET QUERY_TAG",
            task + "SET TAG COST_CENTER = 'o''neil'",
            task + "UNSET TAG OWNER, GOV.TAGS.ENV",
            task + "ADD AFTER A, S.B",
            task + "RESUME",
            task + "UNSET FINALIZE",
            task + "SET USER_TASK_MANAGED_INITIAL_WAREHOUSE_SIZE = 'XSMALL'",
            task + "SET SCHEDULE = '5 MINUTE'",
            task + "SET CONFIG = '{\"env\": 1}'",
            task + "REMOVE WHEN",
            task + "MODIFY AS SELECT 1",
            task + "UNSET ALLOW_OVERLAPPING_EXECUTION",
            task + "UNSET COMMENT",
            task + "SET TARGET_COMPLETION_INTERVAL = '2 HOURS'",
            task + "UNSET EXECUTE AS USER"), sql);
    }
}
