package net.quaritor.mobicontrol.remotecontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.dialog.MessageBoxIcon;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.modalactivity.ModalActivityDialog;
import net.quaritor.mobicontrol.modalactivity.ModalDialogFactory;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.pocket.PocketResultCodes;

/**
 * Tells the device user about a remote control session: a status notification and message boxes.
 * Message box styles and answers follow the remote side's convention: style low bits 4 = yes/no,
 * 1 = ok/cancel, else ok; answers 6 yes, 7 no, 1 ok, 2 cancel or timeout.
 */
public class RemoteControlNotifier implements PocketResultCodes {
    public static final int NOTIFICATION_ID = 0x5243;
    public static final int ANSWER_OK = 1;
    public static final int ANSWER_CANCEL = 2;
    public static final int ANSWER_YES = 6;
    public static final int ANSWER_NO = 7;

    private static final int STYLE_BUTTONS_MASK = 0x0F;
    private static final int STYLE_OK_CANCEL = 1;
    private static final int STYLE_YES_NO = 4;
    private static final int STYLE_ICON_MASK = 0xF0;
    private static final int STYLE_ICON_ERROR = 0x10;
    private static final int STYLE_ICON_QUESTION = 0x20;
    private static final int STYLE_ICON_WARNING = 0x30;
    private static final int TYPE_YES_NO = 4;
    private static final int TYPE_OK_CANCEL = 32;
    private static final int TYPE_OK = 0;
    private static final int MILLIS_PER_SECOND = 1000;
    private static final long NO_TIMEOUT_WAIT_MS = 24L * 60 * 60 * MILLIS_PER_SECOND;

    private final Context context;
    private final ModalDialogFactory dialogFactory;
    private final Logger logger;
    private String notificationText = "";
    private int notificationKind = -1;

    @Inject
    public RemoteControlNotifier(final Context context, final ModalDialogFactory dialogFactory, final Logger logger) {
        this.context = context;
        this.dialogFactory = dialogFactory;
        this.logger = logger;
    }

    @Override
    public int showMessageBoxWithTimeout(final int style, final String text, final String title,
                                         final int timeoutMillis, final int requestCode) {
        final int buttons = style & STYLE_BUTTONS_MASK;
        final MessageBoxParams params = createParams(style, text, title, timeoutMillis);
        params.setTimeoutResultCode(MessageBoxParams.DEFAULT_RESULT_CODE);
        final ModalActivityDialog dialog = dialogFactory.create(context, params.toIntent(context));
        final int result;
        try {
            result = dialog.waitForResult(timeoutMillis > 0 ? timeoutMillis + MILLIS_PER_SECOND : NO_TIMEOUT_WAIT_MS);
        } catch (InterruptedException e) {
            logger.debugFormat("[RemoteControlNotifier] message box %s: no answer", requestCode);
            return ANSWER_CANCEL;
        }
        if (result == MessageBoxParams.DEFAULT_RESULT_CODE) {
            return ANSWER_CANCEL;
        }
        final boolean positive = result == -1;
        if (buttons == STYLE_YES_NO) {
            return positive ? ANSWER_YES : ANSWER_NO;
        }
        return positive ? ANSWER_OK : ANSWER_CANCEL;
    }

    @Override
    public void showMessageBox(final int style, final String text, final String title, final int timeout) {
        dialogFactory.create(context, createParams(style, text, title, timeout).toIntent(context));
    }

    @Override
    public void showInfoMessageBox(final int style, final String text, final String title, final int timeout) {
        showMessageBox(style, text, title, timeout);
    }

    @Override
    public synchronized void showNotification(final int kind, final String text) {
        notificationKind = kind;
        if (text != null) {
            notificationText = text;
        }
        logger.info("[RemoteControlNotifier] session " + kind + ": " + notificationText);
        final Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(context.getString(StringResourceIds.app_name))
                .setContentText(notificationText)
                .setOngoing(kind != 3)
                .build();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }

    public synchronized String getNotificationText() {
        return notificationText;
    }

    public synchronized int getNotificationKind() {
        return notificationKind;
    }

    private static MessageBoxParams createParams(final int style, final String text, final String title, final int timeoutMillis) {
        final MessageBoxParams params = new MessageBoxParams()
                .setMessage(text == null ? "" : text)
                .setTimeout(timeoutMillis > 0 ? Math.max(1, timeoutMillis / MILLIS_PER_SECOND) : 0)
                .setIcon(iconFor(style))
                .setType(typeFor(style));
        if (title != null) {
            params.setTitle(title);
        }
        return params;
    }

    private static int typeFor(final int style) {
        switch (style & STYLE_BUTTONS_MASK) {
            case STYLE_YES_NO:
                return TYPE_YES_NO;
            case STYLE_OK_CANCEL:
                return TYPE_OK_CANCEL;
            default:
                return TYPE_OK;
        }
    }

    private static MessageBoxIcon iconFor(final int style) {
        switch (style & STYLE_ICON_MASK) {
            case STYLE_ICON_ERROR:
                return MessageBoxIcon.ERROR;
            case STYLE_ICON_QUESTION:
                return MessageBoxIcon.QUESTION;
            case STYLE_ICON_WARNING:
                return MessageBoxIcon.EXCLAMATION;
            default:
                return MessageBoxIcon.INFORMATION;
        }
    }
}
