// Stand-in for the vendor enterprise SDK's licence manager (android.app.enterprise.license.EnterpriseLicenseManager):
// the project only obtains it; no licence is ever activated by this stand-in.
package android.app.enterprise.license;

import android.content.Context;

public class EnterpriseLicenseManager {

    private final Context context;

    private EnterpriseLicenseManager(final Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(final Context context) {
        return new EnterpriseLicenseManager(context);
    }
}
