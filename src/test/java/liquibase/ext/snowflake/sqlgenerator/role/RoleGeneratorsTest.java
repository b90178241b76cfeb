/*
 * Tests the role generators for create, drop, grant, revoke, rename, comment and tags, checking
 * both rendered SQL and validation messages through Render. Tag values and comments have their
 * apostrophes doubled. Role names that contain a space are double-quoted. Each validation case
 * isolates one rule, so it gets one message, except the create case that breaks two.
 */
package liquibase.ext.snowflake.sqlgenerator.role;

import static liquibase.ext.snowflake.sqlgenerator.Render.errors;
import static liquibase.ext.snowflake.sqlgenerator.Render.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import liquibase.ext.snowflake.statement.role.AlterRoleCommentStatement;
import liquibase.ext.snowflake.statement.role.AlterRoleTagsStatement;
import liquibase.ext.snowflake.statement.role.CreateSnowflakeRoleStatement;
import liquibase.ext.snowflake.statement.role.DropSnowflakeRoleStatement;
import liquibase.ext.snowflake.statement.role.GrantSnowflakeRoleStatement;
import liquibase.ext.snowflake.statement.role.RenameRoleStatement;
import liquibase.ext.snowflake.statement.role.RevokeSnowflakeRoleStatement;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.ext.snowflake.util.UnsetTag;

import org.junit.jupiter.api.Test;

class RoleGeneratorsTest {

    /**
     * Builds a new wrapper on each call. Its value o'ps exercises apostrophe escaping, and its
     * dotted key gov.TEAM stays unquoted in the output.
     */
    private static MapWrapper tags() {
        return new MapWrapper(List.of(new Entry("gov.TEAM", "o'ps")), "tags");
    }

    @Test
    void rolesRenderToSql() {
        // The tag block renders before COMMENT, and both sit on indented lines of their own.
        assertEquals(List.of("CREATE OR REPLACE ROLE analyst\n    WITH TAG (\n        gov.TEAM = 'o''ps'\n    )\n    COMMENT = 'reads'"),
                sql(new CreateSnowflakeRoleStatement("analyst", true, false, "reads", tags())));
        // The space in "my role" forces double quotes, and IF NOT EXISTS follows ROLE.
        assertEquals(List.of("CREATE ROLE IF NOT EXISTS \"my role\""), sql(new CreateSnowflakeRoleStatement("my role", false, true, null, null)));
        assertEquals(List.of("DROP ROLE IF EXISTS analyst"), sql(new DropSnowflakeRoleStatement("analyst", true)));
        assertEquals(List.of("GRANT ROLE analyst TO USER alice"), sql(new GrantSnowflakeRoleStatement("analyst", "alice", null)));
        assertEquals(List.of("GRANT ROLE analyst TO ROLE sysadmin"), sql(new GrantSnowflakeRoleStatement("analyst", "", "sysadmin")));
        assertEquals(List.of("REVOKE ROLE analyst FROM USER alice"), sql(new RevokeSnowflakeRoleStatement("analyst", "alice", null)));
        assertEquals(List.of("REVOKE ROLE analyst FROM ROLE sysadmin"), sql(new RevokeSnowflakeRoleStatement("analyst", null, "sysadmin")));
        assertEquals(List.of("ALTER ROLE IF EXISTS analyst RENAME TO reader"), sql(new RenameRoleStatement("analyst", "reader", true)));
        assertEquals(List.of("ALTER ROLE analyst SET COMMENT = 'it''s'"), sql(new AlterRoleCommentStatement("analyst", false, "it's", false)));
        // With IF EXISTS and unsetComment set, the output is UNSET COMMENT.
        assertEquals(List.of("ALTER ROLE IF EXISTS analyst UNSET COMMENT"), sql(new AlterRoleCommentStatement("analyst", true, null, true)));
        // Set and unset tags become two statements. The unset name db.s.b c splits at its dots,
        // and only the part containing a space is quoted.
        assertEquals(List.of("ALTER ROLE analyst SET TAG gov.TEAM = 'o''ps'", "ALTER ROLE analyst UNSET TAG a, db.s.\"b c\""),
                sql(new AlterRoleTagsStatement("analyst", false, tags(), List.of(new UnsetTag("a"), new UnsetTag("db.s.b c")))));
    }

    @Test
    void roleValidation() {
        assertEquals(List.of("roleName is required", "replaceIfExists and ifNotExists cannot both be true"),
                errors(new CreateSnowflakeRoleStatement(null, true, true, null, null)));
        // A tag with a null value is refused, and the message names its key.
        assertEquals(List.of("tags: value is required for key 'T'"),
                errors(new CreateSnowflakeRoleStatement("r", false, false, null, new MapWrapper(List.of(new Entry("T", null)), "tags"))));
        assertEquals(List.of("roleName is required"), errors(new DropSnowflakeRoleStatement()));
        assertEquals(List.of("exactly one of toUser or toRole is required"), errors(new GrantSnowflakeRoleStatement("r", "u", "r2")));
        assertEquals(List.of("exactly one of toUser or toRole is required"), errors(new GrantSnowflakeRoleStatement("r", null, "")));
        assertEquals(List.of("exactly one of fromUser or fromRole is required"), errors(new RevokeSnowflakeRoleStatement("r", "u", "r2")));
        assertEquals(List.of("exactly one of fromUser or fromRole is required"), errors(new RevokeSnowflakeRoleStatement("r", null, null)));
        assertEquals(List.of("newRoleName is required"), errors(new RenameRoleStatement("r", null, false)));
        assertEquals(List.of("exactly one of newComment or unsetComment is required"), errors(new AlterRoleCommentStatement("r", false, "c", true)));
        assertEquals(List.of("exactly one of newComment or unsetComment is required"), errors(new AlterRoleCommentStatement("r", false, null, false)));
        // An empty comment with unsetComment false is accepted. Unlike the empty toUser, an empty
        // comment still counts as given.
        assertEquals(List.of(), errors(new AlterRoleCommentStatement("r", false, "", false)));
        // An empty wrapper plus an empty unset list counts as no tag work at all.
        assertEquals(List.of("setTags or unsetTags is required"), errors(new AlterRoleTagsStatement("r", false, new MapWrapper("setTags"), List.of())));
    }
}
