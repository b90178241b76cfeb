/*
 * Tests the stream helper methods, which append SQL clauses to a caller's StringBuilder and
 * validation messages to a caller's ValidationErrors. The caller chooses the order of clauses and
 * writes the stream name itself. An option that is null or false adds nothing. Messages pile up in
 * the order of the validate calls.
 */
package liquibase.ext.snowflake.sqlgenerator.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import liquibase.database.core.SnowflakeDatabase;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.change.dto.TimeTravelClause;
import liquibase.ext.snowflake.change.stream.dto.StreamTimeTravelClause;
import liquibase.ext.snowflake.statement.stream.BaseCreateStreamStatement;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.MapWrapper;
import liquibase.structure.DatabaseObject;

import org.junit.jupiter.api.Test;

class StreamGeneratorUtilTest {

    private final SnowflakeDatabase database = new SnowflakeDatabase();

    @Test
    void buildsCreateStreamSql() {
        StringBuilder sql = new StringBuilder();
        // Writes the CREATE OR REPLACE STREAM head with a trailing space, and the caller appends
        // the name right after it.
        StreamGeneratorUtil.appendCreateStreamClause(sql, true, false);
        sql.append("S1");
        StreamGeneratorUtil.appendCopyGrants(sql, true);
        // Renders ON TABLE with the name qualified by its catalog and schema.
        StreamGeneratorUtil.appendOnSourceClause(sql, "TABLE", "DB", "SC", "ORDERS", DatabaseObject.class, database);
        // This clause sets only a stream, which renders STREAM => with a quoted value and its
        // apostrophe doubled.
        StreamGeneratorUtil.appendTimeTravelClause(sql, new StreamTimeTravelClause("AT", null, null, null, "s'0"), database);
        StreamGeneratorUtil.appendAppendOnly(sql, true);
        // Null here and false on the next line leave no trace in the expected text.
        StreamGeneratorUtil.appendShowInitialRows(sql, null);
        StreamGeneratorUtil.appendInsertOnly(sql, false);
        StreamGeneratorUtil.appendTags(sql, new MapWrapper(List.of(new Entry("D.S.T", "a'b")), "tags"), database);
        StreamGeneratorUtil.appendComment(sql, "it's", database);
        assertEquals("CREATE OR REPLACE STREAM S1\n    COPY GRANTS\n    ON TABLE DB.SC.ORDERS\n    AT (STREAM => 's''0')"
                + "\n    APPEND_ONLY = TRUE\n    WITH TAG (\n        D.S.T = 'a''b'\n    )\n    COMMENT = 'it''s'", sql.toString());

        StringBuilder timestamps = new StringBuilder();
        // A timestamp string is quoted, CURRENT_TIMESTAMP() stays unquoted, and an offset renders
        // as a bare number.
        StreamGeneratorUtil.appendTimeTravelClause(timestamps, new TimeTravelClause("BEFORE", "2024-01-01", null, null), database);
        StreamGeneratorUtil.appendTimeTravelClause(timestamps, new TimeTravelClause("AT", "CURRENT_TIMESTAMP()", null, null), database);
        StreamGeneratorUtil.appendTimeTravelClause(timestamps, new TimeTravelClause("AT", null, "-60", null), database);
        assertEquals("\n    BEFORE (TIMESTAMP => '2024-01-01')\n    AT (TIMESTAMP => CURRENT_TIMESTAMP())\n    AT (OFFSET => -60)",
                timestamps.toString());
        // A timestamp holding a semicolon and more SQL is refused with IllegalArgumentException
        // and never rendered.
        assertThrows(IllegalArgumentException.class, () -> StreamGeneratorUtil.appendTimeTravelClause(
                new StringBuilder(), new TimeTravelClause("AT", "x; DROP TABLE T", null, null), database));
    }

    @Test
    void validatesStatementAndTimeTravel() {
        // Uses an anonymous subclass with no names set, so both name checks fail.
        BaseCreateStreamStatement statement = new BaseCreateStreamStatement() { };
        statement.setReplaceIfExists(true);
        statement.setIfNotExists(true);
        ValidationErrors errors = new ValidationErrors();
        StreamGeneratorUtil.validateBaseStreamStatement(statement, errors);
        // The first clause has no type, and the next one sets no point at all. The third sets both
        // a timestamp and a stream. The last, with only a stream, is valid and adds nothing.
        StreamGeneratorUtil.validateTimeTravelClause(new TimeTravelClause(null, "t", null, null), errors);
        StreamGeneratorUtil.validateTimeTravelClause(new TimeTravelClause("AT", null, null, null), errors);
        StreamGeneratorUtil.validateTimeTravelClause(new StreamTimeTravelClause("AT", "t", null, null, "s"), errors);
        StreamGeneratorUtil.validateTimeTravelClause(new StreamTimeTravelClause("AT", null, null, null, "s"), errors);
        assertEquals(List.of("streamName is required", "sourceName is required",
                "replaceIfExists and ifNotExists cannot both be true",
                "timeTravelType is required when timeTravelClause is specified",
                "timeTravelClause must specify one of: timestamp, offset, or statement",
                "timeTravelClause can only specify one of: timestamp, offset, statement, or stream"), errors.getErrorMessages());
    }
}
