// Stand-in for the host framework (not the host's code): names a change for changelogs.
package liquibase.change;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseChange {

    String name();

    String description();

    int priority();

    String since() default "";
}
