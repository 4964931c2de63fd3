/*
 * Contract implemented by the camera, roaming and wireless policies: give the policy parameter,
 * apply an enable request, report policy and physical state, and force the policy on.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public abstract interface FeaturePolicy
{
  public abstract PolicyParam getPolicyParam();
  
  public abstract void setFeatureEnabled(boolean paramBoolean)
    throws FeatureException;
  
  public abstract boolean isPolicyEnabled();
  
  public abstract boolean isEnabledPhysical();
  
  public abstract void enforceEnabled();
}
