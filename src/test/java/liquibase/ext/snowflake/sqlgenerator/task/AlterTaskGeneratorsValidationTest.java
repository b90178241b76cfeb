/*
 * Validation-only checks for the ALTER TASK statements, comparing the exact messages that
 * Render.errors returns. Group-level messages (both halves set, or neither) end with the ON
 * suffix. Single required fields and per-entry checks carry no suffix. Entry lists inside the
 * change objects start empty, and an empty list counts as an unset half.
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import static liquibase.ext.snowflake.sqlgenerator.Render.errors;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import liquibase.ext.snowflake.change.task.AlterTaskChange;
import liquibase.ext.snowflake.statement.task.AlterTaskAllowOverlappingExecutionStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskAsClauseStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskCommentStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskContactsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskIntegrationsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskOrderStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskSessionParamsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskStateStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskTagsStatement;
import liquibase.ext.snowflake.statement.task.AlterTaskWarehouseStatement;
import liquibase.ext.snowflake.structure.task.AfterTask;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.UnsetContact;
import liquibase.ext.snowflake.util.UnsetTag;

import org.junit.jupiter.api.Test;

class AlterTaskGeneratorsValidationTest {

    /**
     * Appended to group-level messages, which name the operation and platform; "is required" and
     * entry messages lack it.
     */
    private static final String ON = " for alterTask on snowflake";

    @Test
    void singleValueGroupsTakeExactlyOneOfTheirHalves() {
        assertEquals(List.of("newComment and unsetComment cannot both be set" + ON),
            errors(new AlterTaskCommentStatement(null, null, "T", false, new AlterTaskChange.AlterComment("c", true))));
        // A null task name reports "taskName is required" first. An empty comment counts as unset,
        // like null.
        assertEquals(List.of("taskName is required", "either newComment or unsetComment should be set" + ON),
            errors(new AlterTaskCommentStatement(null, null, null, false, new AlterTaskChange.AlterComment("", null))));
        // Both flags false count as neither half set.
        assertEquals(List.of("either newAllowOverlappingExecution or unsetAllowOverlappingExecution should be set" + ON),
            errors(new AlterTaskAllowOverlappingExecutionStatement(null, null, "T", false,
                new AlterTaskChange.AlterAllowOverlappingExecution(false, false))));
        // A warehouse name and a managed initial size together are rejected as a pair.
        assertEquals(List.of("newWarehouseName and newUserTaskManagedInitialWarehouseSize cannot both be set" + ON),
            errors(new AlterTaskWarehouseStatement(null, null, "T", false, new AlterTaskChange.AlterWarehouse("WH", "SMALL", null))));
        assertEquals(List.of("newWarehouseName and unsetWarehouse cannot both be set" + ON),
            errors(new AlterTaskWarehouseStatement(null, null, "T", false, new AlterTaskChange.AlterWarehouse(null, "SMALL", true))));
        assertEquals(List.of("suspend and resume cannot both be set" + ON),
            errors(new AlterTaskStateStatement(null, null, "T", false, new AlterTaskChange.AlterState(true, true))));
        assertEquals(List.of("either suspend or resume should be set" + ON),
            errors(new AlterTaskStateStatement(null, null, "T", false, new AlterTaskChange.AlterState())));
        // The trailing arguments are the error and success integrations; null and "" both count as
        // missing.
        assertEquals(List.of("either newErrorIntegration or newSuccessIntegration should be set" + ON),
            errors(new AlterTaskIntegrationsStatement(null, null, "T", false, null, "")));
        // A single required field gives a bare message without the suffix.
        assertEquals(List.of("newAsClause is required"),
            errors(new AlterTaskAsClauseStatement(null, null, "T", false, new AlterTaskChange.AlterAsClause())));
    }

    @Test
    void listGroupsNeedAHalfAndWellFormedEntries() {
        // A fresh AlterTags has empty set and unset lists, which count as neither half set.
        assertEquals(List.of("either setTags or unsetTags should be set" + ON),
            errors(new AlterTaskTagsStatement(null, null, "T", false, new AlterTaskChange.AlterTags())));
        AlterTaskChange.AlterTags tags = new AlterTaskChange.AlterTags();
        // An empty tag key fails the per-entry check.
        tags.getSetTags().setEntry(new Entry("", "v"));
        tags.getUnsetTags().getUnsetTag().add(new UnsetTag());
        // With both halves non-empty, only the entry errors appear and the group error does not,
        // set half first.
        assertEquals(List.of("setTags: key is required for each entry", "unsetTags: name is required for each entry"),
            errors(new AlterTaskTagsStatement(null, null, "T", false, tags)));

        AlterTaskChange.AlterContacts contacts = new AlterTaskChange.AlterContacts();
        contacts.getSetContacts().setEntry(new Entry("Owner", "C"));
        contacts.getUnsetContacts().getUnsetContact().add(new UnsetContact("Auditor"));
        // Owner and Auditor are not valid purposes. Each message goes on to list the valid ones,
        // so only the starts are compared.
        List<String> contactErrors = errors(new AlterTaskContactsStatement(null, null, "T", false, contacts));
        assertEquals(2, contactErrors.size());
        assertTrue(contactErrors.get(0).startsWith("Invalid values for contact purpose: [Owner]."));
        assertTrue(contactErrors.get(1).startsWith("Invalid values for contact purpose: [Auditor]."));

        AlterTaskChange.AlterSessionParams params = new AlterTaskChange.AlterSessionParams();
        // A null value is reported with its key under setSessionParams.
        params.getSetSessionParams().setEntry(new Entry("TIMEZONE", null));
        assertEquals(List.of("setSessionParams: value is required for key 'TIMEZONE'"),
            errors(new AlterTaskSessionParamsStatement(null, null, "T", false, params)));

        assertEquals(List.of("either newAfter or removeAfter should be set" + ON),
            errors(new AlterTaskOrderStatement(null, null, "T", false, new AlterTaskChange.AlterOrder(null, null))));
        AlterTaskChange.AlterOrder order = new AlterTaskChange.AlterOrder();
        // An empty predecessor name is reported under removeAfter.
        order.getRemoveAfter().getAfterTask().add(new AfterTask(""));
        assertEquals(List.of("removeAfter: name is required for each entry"),
            errors(new AlterTaskOrderStatement(null, null, "T", false, order)));
    }
}
