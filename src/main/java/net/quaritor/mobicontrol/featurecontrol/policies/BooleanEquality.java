/*
 * Non-instantiable helper that gives a named test for two boolean states matching.
 */
package net.quaritor.mobicontrol.featurecontrol.policies;

final public class BooleanEquality {

	private BooleanEquality() {
	}

	public static boolean isSameState(boolean state1, boolean state2) {
		return ( state1 == state2 );
	}
	
}
