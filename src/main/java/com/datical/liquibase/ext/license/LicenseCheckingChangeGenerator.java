package com.datical.liquibase.ext.license;

import liquibase.database.Database;
import liquibase.diff.output.changelog.ChangeGenerator;
import liquibase.license.LicenseServiceUtils;
import liquibase.structure.DatabaseObject;

/**
 * Base of the licensed change generators: without a valid Pro licence a generator claims no
 * object type, so the host never runs it. With one, it outranks the host's own generators for
 * the types the subclass accepts.
 */
public abstract class LicenseCheckingChangeGenerator implements ChangeGenerator {

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (!LicenseServiceUtils.isProLicenseValid()) {
            return PRIORITY_NONE;
        }
        return PRIORITY_DATABASE;
    }
}
