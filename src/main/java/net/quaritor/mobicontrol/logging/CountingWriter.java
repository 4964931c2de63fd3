/*
 * Wraps a Writer through LoggingWriter and adds up the count of each char array write, giving the
 * total written so far.
 */
package net.quaritor.mobicontrol.logging;

import java.io.Writer;

class CountingWriter extends LoggingWriter {

    private int charsWritten;

    public CountingWriter(Writer target) {
        super(target);
    }

    public int getCharsWritten() {
        return charsWritten;
    }

    @Override
    public void write(char[] buffer, int offset, int count) {
        super.write(buffer, offset, count);
        charsWritten += count;
    }
}
