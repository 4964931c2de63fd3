/*
 * A Policy that applies web bookmarks by running tasks on the Pipeline. Apply removes the set
 * recorded as added, adds the configured set and saves the accepted ones as the new state. Wipe
 * removes the recorded set and clears the state, and rollback is the same as wipe.
 */
package net.quaritor.mobicontrol.webbookmark;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

public class WebBookmarkPolicy implements Policy {

    private final WebBookmarkManager manager;
    private final WebBookmarkStorage storage;
    private final Pipeline executor;

    @Inject
    public WebBookmarkPolicy(WebBookmarkManager manager, WebBookmarkStorage storage, Pipeline executor) {
        this.manager = manager;
        this.storage = storage;
        this.executor = executor;
    }


    @Override
    public void apply() throws PolicyException {
        // The work is handed to the Pipeline as a task rather than run inline.
        executor.execute(new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                restoreBookmarks();
            }
        });
    }

    @Override
    public void wipe() throws PolicyException {
        executor.execute(new SimpleTask<Object, PolicyException>() {
            @Override
            protected void executeInternal() throws PolicyException {
                clearBookmarks();
            }
        });
    }

    @Override
    public void rollback() throws PolicyException {
        wipe();
    }

    final void restoreBookmarks() {
        // Removing the previously added set first stops a re-apply from leaving stale bookmarks
        // behind or adding them twice.
        manager.removeBookmarks(storage.getBookmarkState());
        List<WebBookmark> bookmarks = manager.addBookmarks(storage.getBookmarks());
        // Only the bookmarks MiscPolicy accepted are saved, so the next remove or wipe targets
        // just those.
        storage.saveBookmarks(bookmarks);
    }

    final void clearBookmarks() {
        // State is cleared after removal, whatever each removal returned.
        manager.removeBookmarks(storage.getBookmarkState());
        storage.clearState();
    }
}
