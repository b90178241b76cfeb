package liquibase.ext.snowflake.sqlgenerator.table;

import java.util.List;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.ext.snowflake.statement.table.AbstractAlterTableTagsStatement;
import liquibase.ext.snowflake.util.Entry;
import liquibase.ext.snowflake.util.EntryUtils;
import liquibase.ext.snowflake.util.ProSnowflakeStringUtil;
import liquibase.ext.snowflake.util.UnsetTag;

public abstract class AbstractAlterTableTagsGenerator<T extends AbstractAlterTableTagsStatement>
        extends AbstractAlterTableGenerator<T> {

    protected AbstractAlterTableTagsGenerator(String objectKeyword) {
        super(objectKeyword);
    }

    @Override
    protected void validateClauses(T statement, ValidationErrors validationErrors) {
        atLeastOne(validationErrors, "[setTags, unsetTags]", EntryUtils.hasEntries(statement.getSetTags()),
                statement.getUnsetTags() != null && !statement.getUnsetTags().isEmpty());
        EntryUtils.validateMapEntries(validationErrors, statement.getSetTags(), "setTags");
    }

    @Override
    protected List<String> generateClauses(T statement, Database database) {
        List<Entry> set = EntryUtils.hasEntries(statement.getSetTags()) ? statement.getSetTags().getEntries() : List.of();
        List<UnsetTag> unset = Objects.requireNonNullElse(statement.getUnsetTags(), List.of());
        return nonEmpty(
                listed("SET TAG", ", ", set.stream().map(tag -> ProSnowflakeStringUtil
                        .formatEscapedObjectKey_EscapedQuotedValue(tag.getKey(), tag.getValue(), database))),
                listed("UNSET TAG", ", ", unset.stream().map(tag -> ProSnowflakeStringUtil
                        .escapeQualifiedObjectName(tag.getTagName(), database))));
    }
}
