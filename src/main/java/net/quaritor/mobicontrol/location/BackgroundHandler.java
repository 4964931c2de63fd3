/*
 * Starts a named daemon HandlerThread in the constructor and exposes a Handler on its looper, so
 * posted work runs off the calling thread.
 */
package net.quaritor.mobicontrol.location;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
  private final Handler handler;
  
  public BackgroundHandler(String name) {
    HandlerThread handlerThread = new HandlerThread(name);
    handlerThread.setDaemon(true);
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }
  
  public Handler getHandler() {
    return handler;
  }
}
