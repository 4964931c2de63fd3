/*
 * Names five call-log columns and gives each one its position in the projection array that
 * getFields builds.
 */
package net.quaritor.mobicontrol.collector.impl;

public enum CallLogField {

  NUMBER("number", 0),
  TYPE("type", 1),
  DURATION("duration", 2),
  DATE("date", 3),
  CACHED_NAME("name", 4);

  private final String name;
  private final int index;

  private CallLogField(final String name, final int index) {
    this.name = name;
    this.index = index;
  }

  /**
   * Returns a new array in index order, so fields[f.toIndex()] equals f.getName() for every
   * constant.
   */
  public static String[] getFields() {
    return new String[] { NUMBER.getName(),
        TYPE.getName(),
        DURATION.getName(),
        DATE.getName(),
        CACHED_NAME.getName()
    };
  }

  public String getName() {
    return name;
  }

  public int toIndex() {
    return index;
  }
}
