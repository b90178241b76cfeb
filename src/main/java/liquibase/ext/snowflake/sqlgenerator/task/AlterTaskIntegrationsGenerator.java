/*
 * Renders one SET clause for alterTask that changes the error integration, the success integration
 * or both. Validation requires at least one non-empty name. getClauses escapes each name that is
 * present and joins the assignments with ", ".
 */
package liquibase.ext.snowflake.sqlgenerator.task;

import java.util.ArrayList;
import java.util.List;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.task.AlterTaskIntegrationsStatement;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.structure.DatabaseObject;

import org.apache.commons.lang3.StringUtils;

public class AlterTaskIntegrationsGenerator extends AbstractAlterTaskGenerator<AlterTaskIntegrationsStatement> {

    @Override
    protected void validateClauses(AlterTaskIntegrationsStatement statement, ValidationErrors validationErrors) {
        // Both integrations may be given together. This group has no unset path.
        checkEither(validationErrors, StringUtils.isNotEmpty(statement.getNewErrorIntegration()),
            StringUtils.isNotEmpty(statement.getNewSuccessIntegration()), "newErrorIntegration", "newSuccessIntegration");
    }

    /**
     * Both integrations go in one SET; an absent one is left as it is.
     */
    @Override
    protected List<String> getClauses(AlterTaskIntegrationsStatement statement, Database database) {
        // Each non-empty name is escaped as a single object name and written as a raw value, not a
        // quoted string.
        final List<String> properties = new ArrayList<>();
        if (StringUtils.isNotEmpty(statement.getNewErrorIntegration())) {
            properties.add(ProSnowflakeStringUtil.formatKey_RawValue("ERROR_INTEGRATION", database.escapeObjectName(statement.getNewErrorIntegration(), DatabaseObject.class)));
        }
        if (StringUtils.isNotEmpty(statement.getNewSuccessIntegration())) {
            properties.add(ProSnowflakeStringUtil.formatKey_RawValue("SUCCESS_INTEGRATION", database.escapeObjectName(statement.getNewSuccessIntegration(), DatabaseObject.class)));
        }
        // With both names set, the error integration comes first, then the success one. The clause
        // relies on validation to guarantee that the list is not empty.
        return List.of("SET " + String.join(", ", properties));
    }
}
