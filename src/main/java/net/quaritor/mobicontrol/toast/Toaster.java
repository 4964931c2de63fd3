package net.quaritor.mobicontrol.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageTarget;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.SubscriberMarker;

/**
 * Shows toasts on the main thread, given directly or posted to the bus on {@link ToastMessage#TOPIC}.
 */
@SubscriberMarker
public class Toaster {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Inject
    public Toaster(Context context) {
        this.context = context;
    }

    public void show(final ToastMessage message) {
        // Posting to the main looper lets show be called from any thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The text is resolved on the main thread, when the toast is shown.
                Toast.makeText(context, message.getText(context), message.getDuration()).show();
            }
        });
    }

    @Subscribe(targets = @MessageTarget(topic = ToastMessage.TOPIC))
    public void onToastMessage(Message2 message) {
        // Bus messages are rebuilt through fromMessage, so only what toMessage wrote is carried.
        show(ToastMessage.fromMessage(message));
    }
}
