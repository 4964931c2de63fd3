package net.quaritor.mobicontrol.featurecontrol.policies;

/**
 * Feature control runtime policy consistency info (value)-object.
 */
public final class PolicyParamInfo
{
	/**
	 * Only isSettingsEnabledFlag is volatile; the other fields rely on the caller holding the
	 * lock.
	 */
	private boolean shouldReEnablePhysical;
	private boolean isEnabledFlag;
	/**
	 * Starts as true, so a new policy begins allowing the feature.
	 */
	private volatile boolean isSettingsEnabledFlag = true;
	private boolean isApiContextFlag;
	/**
	 * Starts as true.
	 */
	private boolean neverDisabled = true;
	private final PolicyParam type;
	// Synchronization lock object:
	private final Object lock = new Object();

	PolicyParamInfo(PolicyParam type)
	{
		this.type = type;
	}
	
	public PolicyParam getType() {
		return type;
	}
	
	private static String typeName(PolicyParam type) {
		return type.toString();
	}
	
	@Override
	public String toString() {
		return String.format("param info: type=%s, shouldReEnablePhysical=%s, "
				+ "isEnabledFlag=%s, isSettingsEnabledFlag=%s, "
				+ "isAPIContextFlag=%s, neverDisabled=%s",
				typeName( getType() ),
				String.valueOf(isShouldReEnablePhysical()),
				String.valueOf(isEnabledFlag()),
				String.valueOf(isSettingsEnabledFlag()),
				String.valueOf(isApiContextFlag()),
				String.valueOf(isNeverDisabled()));
	}

	/**
	 * @return the shouldReEnablePhysical
	 */
	public boolean isShouldReEnablePhysical()
	{
		return shouldReEnablePhysical;
	}

	/**
	 * @param shouldReEnablePhysical
	 *            the shouldReEnablePhysical to set
	 */
	public void setShouldReEnablePhysical(boolean shouldReEnablePhysical)
	{
		this.shouldReEnablePhysical = shouldReEnablePhysical;
	}

	/**
	 * @return the isEnabledFlag
	 */
	public boolean isEnabledFlag()
	{
		return isEnabledFlag;
	}

	/**
	 * @param isEnabledFlag
	 *            the isEnabledFlag to set
	 */
	public void setEnabledFlag(boolean isEnabledFlag)
	{
		this.isEnabledFlag = isEnabledFlag;
	}

	/**
	 * @return the isSettingsEnabledFlag
	 */
	public boolean isSettingsEnabledFlag()
	{
		return isSettingsEnabledFlag;
	}

	/**
	 * @param isSettingsEnabledFlag
	 *            the isSettingsEnabledFlag to set
	 */
	public void setSettingsEnabledFlag(boolean isSettingsEnabledFlag)
	{
		this.isSettingsEnabledFlag = isSettingsEnabledFlag;
	}

	/**
	 * @return the isApiContextFlag
	 */
	public boolean isApiContextFlag()
	{
		return isApiContextFlag;
	}

	/**
	 * @param isApiContextFlag
	 *            the isApiContextFlag to set
	 */
	public void setApiContextFlag(boolean isApiContextFlag)
	{
		this.isApiContextFlag = isApiContextFlag;
	}

	/**
	 * @return the neverDisabled
	 */
	public boolean isNeverDisabled()
	{
		return neverDisabled;
	}

	/**
	 * @param neverDisabled
	 *            the neverDisabled to set
	 */
	public void setNeverDisabled(boolean neverDisabled)
	{
		this.neverDisabled = neverDisabled;
	}

	/**
	 * @return the lock
	 */
	public Object getLock()
	{
		// Shared lock callers synchronize on when changing several flags together.
		return lock;
	}

}
