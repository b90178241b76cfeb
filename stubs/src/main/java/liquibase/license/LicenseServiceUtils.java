// Stand-in for the host's licence service: it always refuses. No setting, property, date,
// environment value or class can make it answer otherwise.
package liquibase.license;

public final class LicenseServiceUtils {

    private LicenseServiceUtils() {
    }

    public static boolean isProLicenseValid() {
        return false;
    }
}
