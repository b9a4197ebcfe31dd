/*
 * Records one screen session: on and off timestamps, a picture path, saved and failed-password
 * flags, an id and the time spent per package. UnlockLogData stores these records as JSON through
 * Gson and assigns the ids. The per-package list is kept longest first whenever entries are added
 * through addPackageUsage.
 */
package evvelix.com.unlockloghistory.data.pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UnlockLog {
    /**
     * -1 marks a timestamp that has not been set yet; the same holds for screenOffTime.
     */
    private long screenOnTime = -1;
    private long screenOffTime = -1;
    private String picturePath = "";
    private boolean save = false;
    /**
     * Stays -1 until UnlockLogData.addLog assigns the next counter value.
     */
    private long id = -1;
    private boolean passwordFailed = false;

    private List<PackageUsage> packageUsages = new ArrayList<>();

    public List<PackageUsage> getPackageUsages() {
        // Returns the live list, so entries added directly to it skip the sort done in
        // addPackageUsage.
        return packageUsages;
    }

    public long getScreenOnTime() {
        return screenOnTime;
    }

    public void setScreenOnTime(long screenOnTime) {
        this.screenOnTime = screenOnTime;
    }

    public long getScreenOffTime() {
        return screenOffTime;
    }

    public void setScreenOffTime(long screenOffTime) {
        this.screenOffTime = screenOffTime;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public long getDuration() {
        // For example, on at 1000 and off at 21000 gives 20000 ms. While the off time is still -1,
        // the result is negative.
        return getScreenOffTime() - getScreenOnTime();
    }

    public void setPasswordFailed(boolean passwordFailed) {
        this.passwordFailed = passwordFailed;
    }

    public boolean isPasswordFailed() {
        return passwordFailed;
    }

    public void addPackageUsage(PackageUsage packageUsage) {
        // The whole list is re-sorted after each addition.
        packageUsages.add(packageUsage);
        // longest usage first
        Collections.sort(packageUsages, new Comparator<PackageUsage>() {
            @Override
            public int compare(PackageUsage o1, PackageUsage o2) {
                // Subtracting o1 from o2 gives descending order. For example, durations of 5000
                // and 2000 give 3000 when the longer one is o2, so the 5000 entry sorts before the
                // 2000 entry.
                return (int) (o2.getDurationInMiliSecs() - o1.getDurationInMiliSecs());
            }
        });
    }

    @Override
    public String toString() {
        return "UnlockLog{" +
                "screenOnTime=" + new Date(screenOnTime) +
                ", screenOffTime=" + new Date(screenOffTime) +
                ", save=" + save +
                ", picturePath='" + picturePath + '\'' +
                ", id=" + id +
                ", passwordFailed=" + passwordFailed +
                ", packageUsages=" + packageUsages +
                '}';
    }
}
