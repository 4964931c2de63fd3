/*
 * Policy adapter for call and SMS restrictions. apply and wipe only log and submit a task to the
 * injected Pipeline, and that task calls doApply or doWipe, which delegate to
 * CallRestrictionManager. doApply reads the stored settings inside the task, so it uses the values
 * in storage when the pipeline runs the task, not when apply was called.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.Pipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processing.Policy;
import net.quaritor.mobicontrol.processing.PolicyException;

public class CallRestrictionProcessor implements Policy {
	private final CallRestrictionManager callRestrictionManager;
	private final CallRestrictionStorage storage;
	private final Pipeline executionPipeline;
	private final Logger logger;

	@Inject
	public CallRestrictionProcessor(
			final CallRestrictionManager callRestrictionManager,
			final CallRestrictionStorage storage,
			final Pipeline executionPipeline,
			final Logger logger) {
		this.callRestrictionManager = callRestrictionManager;
		this.storage = storage;
		this.executionPipeline = executionPipeline;
		this.logger = logger;
	}

	@Override
	public void apply() throws PolicyException {
		logger.debug("[CallRestrictionProcessor][apply] Submitting policy");
		executionPipeline.execute(new SimpleTask<Object, PolicyException>() {

			@Override
			protected void executeInternal() throws PolicyException {
				doApply();
			}
		});
	}

	@Override
	public void wipe() throws PolicyException {
		logger.debug("[CallRestrictionProcessor][wipe] Submitting policy wipe");
		executionPipeline.execute(new SimpleTask<Object, PolicyException>() {

			@Override
			protected void executeInternal() throws PolicyException {
				doWipe();
			}
		});
	}

	/**
	 * Rollback does not restore earlier patterns; it submits the same task as wipe, which removes
	 * all four restrictions.
	 */
	@Override
	public void rollback() throws PolicyException {
		wipe();
	}

	final void doWipe() {
		logger.debug("[CallRestrictionProcessor][doWipe] performing wipe");
		callRestrictionManager.removePolicy();
	}

	/**
	 * read never yields null patterns; keys with no stored value arrive as empty strings and cause
	 * removals.
	 */
	final void doApply() {
		logger.debug("[CallRestrictionProcessor][doApply] performing apply");
		callRestrictionManager.applyPolicy(storage.read());
	}
}
