package net.quaritor.mobicontrol.timesync;

/**
 * Ids are stable integers; fromInt maps any unknown id to UNKNOWN.
 */
public enum ServerType {

    /**
     * The default value
     */
    UNKNOWN(0),

    SYNC_USING_DS(1),

    /**
     * Synchronize using SNTP servers
     */
    SYNC_USING_SNTP_SERVERS(2);

  private final int id;

  private ServerType(int id) {
    this.id = id;
  }

  /**
   * The stable id that fromInt maps back to this value.
   */
  public int toInt() {
    return id;
  }

  /**
   * For example, fromInt(7) returns UNKNOWN instead of throwing.
   */
  public static ServerType fromInt(int id) {
    for (ServerType timeSyncType : ServerType.values()) {
      // Ids must stay unique, since the first match wins.
      if (timeSyncType.id == id) {
        return timeSyncType;
      }
    }
    return UNKNOWN;
  }
}
