package com.datical.liquibase.ext.license;

import liquibase.database.Database;
import liquibase.license.LicenseServiceUtils;
import liquibase.snapshot.jvm.JdbcSnapshotGenerator;
import liquibase.structure.DatabaseObject;

/**
 * Base of the licensed snapshot generators: without a valid Pro licence a generator claims no
 * object type, so the host never runs it.
 */
public abstract class LicenseCheckingSnapshotGenerator extends JdbcSnapshotGenerator {

    protected LicenseCheckingSnapshotGenerator(Class<? extends DatabaseObject> defaultFor,
                                               Class<? extends DatabaseObject>[] addsTo) {
        super(defaultFor, addsTo);
    }

    @Override
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
        if (!LicenseServiceUtils.isProLicenseValid()) {
            return PRIORITY_NONE;
        }
        return super.getPriority(objectType, database);
    }
}
