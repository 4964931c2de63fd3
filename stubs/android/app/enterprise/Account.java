// Stand-in for the vendor enterprise SDK's e-mail account record (android.app.enterprise.Account):
// the values the account policies were given for one account.
package android.app.enterprise;

import java.util.HashMap;
import java.util.Map;

public class Account {
    public long mId;
    public String mDisplayName;
    public String mSenderName;
    public String mEmailAddress;
    public String mUserName;
    public String mDomain;
    public String mServerAddress;
    public String mSignature;
    /** Every other value set on the account, by setting name. */
    public final Map<String, Object> mSettings = new HashMap<String, Object>();
}
