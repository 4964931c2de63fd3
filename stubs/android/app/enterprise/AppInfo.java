// Stand-in for the vendor enterprise SDK's application usage entry (android.app.enterprise.AppInfo).
package android.app.enterprise;

public class AppInfo {
    public String mPackageName;
    public double mUsage;
}
