package net.quaritor.mobicontrol.shield.antivirus;

import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.QuarantineItem;

/**
 * Handles files flagged by the engine, whether they are neutralized, restored or whitelisted.
 */
public interface FileHandler {

    /**
     * Takes the engine's found-file record, while restore takes a quarantine entry.
     */
    void neutralize(MalwareFoundItemFile file);
    void restore(QuarantineItem quarantineItem);
    void refreshWhitelist();

}
