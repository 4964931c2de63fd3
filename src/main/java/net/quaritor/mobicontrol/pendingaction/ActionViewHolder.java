package net.quaritor.mobicontrol.pendingaction;

import android.widget.TextView;

/**
 * ActionViewHolder allows tagging view with holder holding action name and
 * action description.
 */
final class ActionViewHolder {

  private TextView actionName;
  private TextView actionDesc;

  /**
   * Get the action name.
   *
   * @return the name.
   */
  public TextView getActionName() {
    return actionName;
  }

  /**
   * Set the action name.
   *
   * @param name the name.
   */
  public void setActionName(TextView name) {
    this.actionName = name;
  }

  /**
   * Get the action description.
   *
   * @return the description.
   */
  public TextView getActionDesc() {
    return actionDesc;
  }

  /**
   * Set the action description.
   *
   * @param desc the description.
   */
  public void setActionDesc(TextView desc) {
    this.actionDesc = desc;
  }

}
