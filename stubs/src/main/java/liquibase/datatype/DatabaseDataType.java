// Stand-in for the host framework (not the host's code): a data type as a database writes it.
package liquibase.datatype;

import java.util.regex.Pattern;

public class DatabaseDataType {

    private static final Pattern AUTO_INCREMENT = Pattern.compile("\\b(AUTOINCREMENT|IDENTITY)\\b", Pattern.CASE_INSENSITIVE);

    private final String type;

    public DatabaseDataType(String type) {
        this.type = type;
    }

    /**
     * A type whose definition generates its values, such as NUMBER AUTOINCREMENT.
     */
    public boolean isAutoIncrement() {
        return AUTO_INCREMENT.matcher(type).find();
    }

    @Override
    public String toString() {
        return type;
    }
}
