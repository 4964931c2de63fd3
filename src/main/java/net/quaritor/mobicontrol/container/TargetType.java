/*
 * Distinguishes whether something targets the whole device or a single container.
 */
package net.quaritor.mobicontrol.container;

public enum TargetType {
	Device, Container
}
