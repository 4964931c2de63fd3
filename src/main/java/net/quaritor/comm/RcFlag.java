/*
 * Remote-control flag bits; RCF_NONE is 0, and every other constant is one distinct bit, combined
 * with OR.
 */
package net.quaritor.comm;

public enum RcFlag
{
	RCF_NONE(0x00),
	RCF_SOFT_RESET(0x01),
	RCF_FORCE_RC(0x02),
	RCF_PC_COMMANDS(0x10),
	RCF_SCREEN_INFO(0x20),
	RCF_MODEL_INFO(0x40);

	private final int value;

	private RcFlag(int i)
	{
		value = i;
	}

	public int getValue()
	{
		return value;
	}
}
