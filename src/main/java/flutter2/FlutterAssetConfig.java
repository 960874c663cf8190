/*
 * Holds the file and directory names used to locate Flutter app assets. Each null name argument is
 * replaced by a default at construction, so later readers see non-null values; icuDataPath is the
 * exception and stays null when passed null.
 */
package flutter2;

/** Flutter asset path configuration with defaults. */
public final class FlutterAssetConfig {
    public final String libraryName;
    public final String vmSnapshotName;
    public final String isolateSnapshotName;
    public final String assetsDirectory;
    public final String appPath;
    public final String icuDataPath;
    public final boolean enabled;

    public FlutterAssetConfig(String libraryName, String vmSnapshotName,
                               String isolateSnapshotName, String assetsDirectory,
                               String appPath, String icuDataPath, boolean enabled) {
        this.libraryName = libraryName != null ? libraryName : "libapp.so";
        this.vmSnapshotName = vmSnapshotName != null ? vmSnapshotName : "vm_snapshot_data";
        this.isolateSnapshotName = isolateSnapshotName != null ? isolateSnapshotName : "isolate_snapshot_data";
        this.assetsDirectory = assetsDirectory != null ? assetsDirectory : "flutter_assets";
        // With no appPath given, this defaults to an empty string rather than to a file name.
        this.appPath = appPath != null ? appPath : "";
        this.icuDataPath = icuDataPath;
        this.enabled = enabled;
    }
}
