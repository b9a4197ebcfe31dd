package evvelix.com.unlockloghistory.data.pojo;

/**
 * Pairs a package name with a usage duration in milliseconds; UnlockLog keeps a list of these and
 * re-sorts it longest first on each add.
 */
public class PackageUsage {
    private String packageName;
    /**
     * Milliseconds; UnlockLog orders its usages by this value.
     */
    private long durationInMiliSecs;

    public PackageUsage(String packageName, long durationInMiliSecs) {

        this.packageName = packageName;
        this.durationInMiliSecs = durationInMiliSecs;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getDurationInMiliSecs() {
        return durationInMiliSecs;
    }

    public void setDurationInMiliSecs(long durationInMiliSecs) {
        this.durationInMiliSecs = durationInMiliSecs;
    }
}
