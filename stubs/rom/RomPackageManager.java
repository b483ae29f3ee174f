// Stand-in for the maker ROM's package-manager service (the object the device's ServiceManager hands
// over for "package"), which this machine lacks: an IPackageManager that answers the platform's calls
// as IPackageManager.Default does and declares the ROM's own four calls that the system-apps screen
// reaches by reflection. It holds the preinstalled apps that the user removed, each with its size and
// package-file path; installing one again takes it off that list and tells the host, whose part is to
// make the package appear as the device would.
package rom;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RomPackageManager extends IPackageManager.Default {

    /** The device's part when a removed app is installed again. */
    public interface Host {
        void installed(ApplicationInfo app);
    }

    private static final class Removed {
        final ApplicationInfo app;
        final long size;
        final String path;

        Removed(ApplicationInfo app, long size, String path) {
            this.app = app;
            this.size = size;
            this.path = path;
        }
    }

    private final Map<String, Removed> removed = new LinkedHashMap<>();
    private final Host host;

    public RomPackageManager(Host host) {
        this.host = host;
    }

    /** A preinstalled app that the user removed. */
    public synchronized void addRemoved(ApplicationInfo app, long size, String path) {
        removed.put(app.packageName, new Removed(app, size, path));
    }

    public synchronized List<ApplicationInfo> getUninstalledMzApps() {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (Removed r : removed.values()) {
            apps.add(r.app);
        }
        return apps;
    }

    public synchronized long getMzAppSize(String packageName) {
        return removed.get(packageName).size;
    }

    public synchronized String getMzAppPath(String packageName) {
        return removed.get(packageName).path;
    }

    /** INSTALL_SUCCEEDED (1) when the package was a removed one, else INSTALL_FAILED_INVALID_URI. */
    public int installExistingPackageAsUser(String packageName, int userId, int installFlags, int installReason) {
        Removed r;
        synchronized (this) {
            r = removed.remove(packageName);
        }
        if (r == null) {
            return PackageManager.INSTALL_FAILED_INVALID_URI;
        }
        host.installed(r.app);
        return PackageManager.INSTALL_SUCCEEDED;
    }
}
