/*
 * Adds a stream name to the shared time-travel clause. The full constructor passes type,
 * timestamp, offset and statement to the parent unchanged and keeps only the stream value here.
 */
package liquibase.ext.snowflake.change.stream.dto;

import liquibase.ext.snowflake.change.dto.TimeTravelClause;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@NoArgsConstructor
public class StreamTimeTravelClause extends TimeTravelClause {

    public StreamTimeTravelClause(String timeTravelType, String timestamp, String offset, String statement, String stream) {
        super(timeTravelType, timestamp, offset, statement);
        this.stream = stream;
    }

    @Getter
    private String stream;
}
