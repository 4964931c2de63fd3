/*
 * Carries the settings for a message box: message, title, timeout, icon, type and two result
 * codes. Chained setters fill it in, and toIntent wraps it as the "params" extra of an intent
 * whose action is the package name plus a fixed suffix. Because it is Parcelable, the receiving
 * side rebuilds it through CREATOR. CREATOR must read the fields in exactly the order
 * writeToParcel writes them.
 */
package net.quaritor.mobicontrol.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

public class MessageBoxParams implements Parcelable {
    private static final String ACTION_SUFFIX = ".DISPLAY_MESSAGE_BOX";
    public static final int DEFAULT_RESULT_CODE = -2;
    public static final int TIMEOUT_RESULT_CODE = 0;

    private int timeout;

    private int type;

    private String message = "";
    private String title = "";
    private MessageBoxIcon icon = MessageBoxIcon.INFORMATION;
    /**
     * No getter exposes resultCode here, so it only travels through the parcel. It starts at -2
     * unless set.
     */
    private int resultCode = DEFAULT_RESULT_CODE;
    private int timeoutResultCode = TIMEOUT_RESULT_CODE;

    public MessageBoxParams() {

    }

    public Intent toIntent(Context context) {
        Intent intent = new Intent(context.getPackageName() + ACTION_SUFFIX);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("params", this);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public MessageBoxParams setMessage(@NotNull String text) {
        this.message = text;
        // Setting the message also resets the icon to INFORMATION. Any custom icon therefore has
        // to be set after the message.
        icon = MessageBoxIcon.INFORMATION;
        return this;
    }

    public MessageBoxParams setTitle(@NotNull String text) {
        this.title = text;
        return this;
    }

    public MessageBoxParams setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public MessageBoxParams setIcon(MessageBoxIcon icon) {
        this.icon = icon;
        return this;
    }

    public MessageBoxParams setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public MessageBoxParams setTimeoutResultCode(int timeoutResultCode) {
        this.timeoutResultCode = timeoutResultCode;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getTimeout() {
        return timeout;
    }

    public MessageBoxIcon getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public int getTimeoutResultCode() {
        return timeoutResultCode;
    }

    public MessageBoxParams setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return String.format(
                "MessageBoxParams [Title=%s, Message=%s, Timeout=%d, Type=%08x, Icon=%s, TimeOutRC=%s]",
                title, message, timeout, type, icon, timeoutResultCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(title);
        dest.writeInt(timeout);
        // The icon is written by its constant name, so icon must be non-null at this point. On
        // read, a name that matches no constant falls back to INFORMATION.
        dest.writeString(icon.name());
        dest.writeInt(type);
        dest.writeInt(resultCode);
        dest.writeInt(timeoutResultCode);
    }

    public static final Parcelable.Creator<MessageBoxParams> CREATOR = new Parcelable.Creator<MessageBoxParams>() {
        @Override
        public MessageBoxParams createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public MessageBoxParams readFromParcel(Parcel source) {
            String msg = source.readString();
            String title = source.readString();
            int timeout = source.readInt();
            Optional<MessageBoxIcon> icon = MessageBoxIcon.forName(source.readString());
            // Type is read only while the parcel still has unread data; otherwise it becomes 0.
            int type = source.dataAvail() > 0 ? source.readInt() : 0;
            int rc = source.readInt();
            int timeoutCode = source.readInt();
            // setMessage is called before setIcon, so the parsed icon is not overwritten by
            // setMessage's reset to INFORMATION.
            return new MessageBoxParams()
                    .setTitle(title)
                    .setMessage(msg)
                    .setTimeout(timeout)
                    .setIcon(icon.or(MessageBoxIcon.INFORMATION))
                    .setType(type)
                    .setResultCode(rc)
                    .setTimeoutResultCode(timeoutCode);
        }

        @Override
        public MessageBoxParams[] newArray(int size) {
            return new MessageBoxParams[size];
        }
    };
}
