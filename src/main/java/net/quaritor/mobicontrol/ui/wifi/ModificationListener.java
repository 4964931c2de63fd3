package net.quaritor.mobicontrol.ui.wifi;

/**
 * Modification listener should be implemented by view components.
 */
public interface ModificationListener {

    /**
     * Method is called then some or all inputs are modified.
     *
     * @param valid  flag which means that wifiSettings specified by user are correct.
     */
    void onModification(boolean valid);

}
