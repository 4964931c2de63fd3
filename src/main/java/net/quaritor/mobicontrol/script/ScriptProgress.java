package net.quaritor.mobicontrol.script;

/**
 * Keeps the 1-based number of the line being run, so an interrupted script resumes there.
 */
public interface ScriptProgress {

    int getIndex();

    /**
     * Takes the same 1-based numbering that getIndex returns.
     */
    void setIndex(int index);

    /**
     * Called once the last line has run.
     */
    void finish();
}
