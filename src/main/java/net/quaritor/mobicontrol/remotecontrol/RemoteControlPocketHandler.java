package net.quaritor.mobicontrol.remotecontrol;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.pocket.PocketHandler;
import net.quaritor.pocket.QueuedPocketSession;

/**
 * A remote control session: pocket frames from the server go to the session queue, which the
 * command engine reads on its own thread; commands carried in message 100 run at once.
 */
public class RemoteControlPocketHandler extends PocketHandler {
    private final QueuedPocketSession session;
    private final RemoteControlCmdEngine engine;

    public RemoteControlPocketHandler(final QueuedPocketSession session, final RemoteControlCmdEngine engine) {
        this.session = session;
        this.engine = engine;
    }

    @Override
    public void start() {
        engine.start();
    }

    @Override
    public int handleCommand(final int code, final BinaryBuffer payload) throws IOException {
        return engine.dispatchCommand(code, payload);
    }

    @Override
    public void handleResponse(final BinaryBuffer payload) throws IOException {
        session.enqueue(payload);
    }

    @Override
    public boolean isActive() {
        return engine.isRunning();
    }

    @Override
    public void stop() {
        engine.stop();
    }

    @Override
    public boolean isFinished() {
        return !engine.isRunning() || session.isClosed();
    }

    public RemoteControlCmdEngine getEngine() {
        return engine;
    }
}
