// Stand-in for the vendor enterprise SDK's per-admin application list (android.app.enterprise.AppControlInfo).
package android.app.enterprise;

import java.util.List;

public class AppControlInfo {
    public String adminPackageName;
    public List<String> entries;
}
