// Stand-in for the host framework (not the host's code): reads an object's fields by reflection.
package liquibase.serializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class ReflectionSerializer {

    private static final ReflectionSerializer INSTANCE = new ReflectionSerializer();

    public static ReflectionSerializer getInstance() {
        return INSTANCE;
    }

    /**
     * The names of the instance fields the object's class and its superclasses declare, in a new
     * set the caller may change.
     */
    public Set<String> getFields(Object object) {
        Set<String> fields = new HashSet<>();
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    fields.add(field.getName());
                }
            }
        }
        return fields;
    }

    public Object getValue(Object object, String fieldName) {
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " on " + object.getClass().getName());
    }
}
