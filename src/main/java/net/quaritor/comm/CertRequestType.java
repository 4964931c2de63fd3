/*
 * Maps certificate request kinds to integer codes and back. fromInteger scans the constants in
 * declaration order and returns the first one whose code matches, falling back to Unknown.
 */
package net.quaritor.comm;

import net.quaritor.mobicontrol.bf.collect.FluentList;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;

public enum CertRequestType
{
	Unknown(0),
	GetRootCertificateList(1),
	GetRootCertificate(2),
	Attestation(3);

	private final int value;

	CertRequestType(int value)
	{
		this.value = value;
	}

	public int asInteger()
	{
		return this.value;
	}

	public static CertRequestType fromInteger(final int integer)
	{
		// Example: fromInteger(2) gives GetRootCertificate, and fromInteger(7) gives Unknown.
		return FluentList.ofArray(values())
				.findFirst(matchAsInteger(integer))
				.or(Unknown);
	}

	private static Predicate2<CertRequestType> matchAsInteger(final int integer)
	{
		return new Predicate2<CertRequestType>()
		{
			// The captured argument is copied into a field of the anonymous predicate, and each
			// test compares against it.
			private final int expected = integer;

			@Override
			public Boolean test(CertRequestType item)
			{
				return matches(item);
			}

			private Boolean matches(CertRequestType item)
			{
				return item.asInteger() == this.expected;
			}
		};
	}
}
