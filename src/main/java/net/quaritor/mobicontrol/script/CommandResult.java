/*
 * Immutable outcome of running script commands: a result type plus an optional text. Queries such
 * as stopsExecution and isSuccessful defer to the ResultType flags. Equality looks only at the
 * type, so a caller can compare any result with SUCCESS or FAILURE.
 */
package net.quaritor.mobicontrol.script;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for holding the result of the executed commands.
 */
public class CommandResult {

	/**
	 * Their descriptions come from the enum names, "FAILED" and "OK"; failure() and success()
	 * return these shared instances.
	 */
	public final static CommandResult FAILURE = create(ResultType.FAILED);
	public final static CommandResult SUCCESS = create(ResultType.OK);
	private final String description;
	private final ResultType resultType;

	public CommandResult(String description, ResultType resultType) {
		this.description = description;
		this.resultType = resultType;
	}

	public static CommandResult failure() {
    	return FAILURE;
    }

    public static CommandResult success() {
      return SUCCESS;
    }

	public static CommandResult create(String description, ResultType resultType) {
		return new CommandResult(description, resultType);
	}

    public static CommandResult create(@NotNull ResultType resultType){
        return new CommandResult(resultType.toString(), resultType);
    }

	@Nullable
	public String getDescription() {
		return description;
	}

	/**
	 * False only when the two-argument constructor or factory was given null.
	 */
	public boolean hasDescription(){
		return description != null;
	}

	public boolean stopsExecution() {
		return resultType.isStopExecutionFlag();
	}

	public ResultType getResultType() {
		return resultType;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(CommandResult.class.getSimpleName());
		sb.append("{description='").append(description).append('\'');
		sb.append(", resultType=").append(resultType);
		sb.append('}');
		return sb.toString();
	}

	public boolean isSuccessful() {
		return resultType.isSuccessfulFlag();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		CommandResult that = (CommandResult) obj;
		// Descriptions are ignored: create("disk full", FAILED) equals FAILURE, and hashCode uses
		// the type alone to stay consistent with this.
		return !(resultType != that.resultType);
	}

	@Override
	public int hashCode() {
		 return resultType != null ? resultType.hashCode() : 0;
	}
}
