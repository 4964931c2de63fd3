/*
 * Handler callback for TcActivity's load timeout. On code 1, equal to TcActivity.MSG_TIMEOUT, it
 * stops the WebView load and shows the error dialog. Any other code returns false, leaving it to
 * the Handler itself.
 */
package net.quaritor.mobicontrol.tnc;

import android.os.Handler;
import android.os.Message;

class TcTimeoutHandler implements Handler.Callback {
    final TcActivity activity;

    TcTimeoutHandler(final TcActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what){
            // content load timeout
            case 1:
                this.activity.webView.stopLoading();
                this.activity.showErrorDialog();
                break;
            default:
                handled =  false;
        }
        return handled;
    }
}
