package net.quaritor.mobicontrol.timesync;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.at.commands.FeatureCommand;
import net.quaritor.mobicontrol.processing.Policy;

/**
 * Feature command bound to the time sync policy.
 */
public class TimeSyncCommand extends FeatureCommand {
  /**
   * Command name used to address this feature.
   */
  public static final String NAME = "timesync";

  @Inject
  public TimeSyncCommand(@TimeSyncPolicy Policy policy) {
    super(policy);
  }
}
