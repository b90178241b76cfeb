/*
 * Holds the comment part of a column alteration as a group serialized as alterColumnComment in the
 * pro-snowflake namespace, passed whole to the column statement.
 */
package liquibase.ext.snowflake.change.column.dto;

import liquibase.serializer.AbstractLiquibaseSerializable;
import liquibase.serializer.UnwrappedLiquibaseSerializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Either a new comment or the unset flag, never both.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
public class AlterColumnCommentConfig extends AbstractLiquibaseSerializable implements UnwrappedLiquibaseSerializable {

    /**
     * Kept as written; both fields are boxed, so anything left out of the changelog stays null
     * rather than false.
     */
    private String newComment;
    private Boolean unsetComment;

    @Override
    public String getSerializedObjectName() {
        return "alterColumnComment";
    }

    @Override
    public String getSerializedObjectNamespace() {
        return "http://www.liquibase.org/xml/ns/pro-snowflake";
    }
}
