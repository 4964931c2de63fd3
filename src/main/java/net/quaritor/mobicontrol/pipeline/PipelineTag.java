/*
 * Marker annotation with no members and no declared target or retention.
 */
package net.quaritor.mobicontrol.pipeline;

public @interface PipelineTag {
}
