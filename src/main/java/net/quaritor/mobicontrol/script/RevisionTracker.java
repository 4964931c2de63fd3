package net.quaritor.mobicontrol.script;

/**
 * Script progress kept per script file: the revision is the progress index, and the file name
 * that is claimed is the only one whose script runs until the tracker is reset.
 */
public interface RevisionTracker extends ScriptProgress {

    int getRevision();

    void setRevision(int revision);

    void reset();

    void remove();

    boolean claimFileName(String fileName);
}
