// Stand-in for the host framework (not the host's code): finds the generators registered in
// META-INF/services and picks those for a statement as the host does: the statement type a
// generator is declared for, its supports(), then its priority.
package liquibase.sqlgenerator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

import liquibase.database.Database;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.statement.SqlStatement;

public class SqlGeneratorFactory {

    private static final SqlGeneratorFactory INSTANCE = new SqlGeneratorFactory();

    @SuppressWarnings("rawtypes")
    private final List<SqlGenerator> generators = new ArrayList<>();

    private SqlGeneratorFactory() {
        ServiceLoader.load(SqlGenerator.class).forEach(generators::add);
    }

    public static SqlGeneratorFactory getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T extends SqlStatement> List<SqlGenerator<T>> getGenerators(T statement, Database database) {
        List<SqlGenerator<T>> found = new ArrayList<>();
        for (SqlGenerator generator : generators) {
            Class<?> declared = declaredStatementType(generator.getClass());
            if (declared != null && declared.isInstance(statement) && generator.supports(statement, database)) {
                found.add(generator);
            }
        }
        found.sort(Comparator.comparingInt(SqlGenerator<T>::getPriority).reversed());
        return found;
    }

    public <T extends SqlStatement> Sql[] generateSql(T statement, Database database) {
        // With no generator found this returns an empty array, where the host throws
        // IllegalStateException.
        return new SqlGeneratorChain<>(getGenerators(statement, database)).generateSql(statement, database);
    }

    public <T extends SqlStatement> ValidationErrors validate(T statement, Database database) {
        List<SqlGenerator<T>> found = getGenerators(statement, database);
        if (found.isEmpty()) {
            // Finding no generator gives a validation error here, where the host throws
            // IllegalStateException instead.
            return new ValidationErrors().addError("No SQL generator for " + statement.getClass().getName());
        }
        return new SqlGeneratorChain<>(found).validate(statement, database);
    }

    /**
     * The first statement type that the generator's superclasses are declared with.
     */
    private static Class<?> declaredStatementType(Class<?> generatorClass) {
        // Only generic superclasses are read, so a generator that declares its statement type only
        // on an interface it implements is never picked; the host reads interfaces too.
        for (Class<?> type = generatorClass; type != null; type = type.getSuperclass()) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                    if (argument instanceof TypeVariable && ((TypeVariable<?>) argument).getBounds()[0] instanceof Class) {
                        argument = ((TypeVariable<?>) argument).getBounds()[0];
                    }
                    if (argument instanceof Class && SqlStatement.class.isAssignableFrom((Class<?>) argument)
                            && argument != SqlStatement.class) {
                        return (Class<?>) argument;
                    }
                }
            }
        }
        return null;
    }
}
