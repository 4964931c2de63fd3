/*
 * Holds one alert condition: the custom data source to read, an operator code matched against the
 * OP_ constants in AlertRuleEvaluator, the expected value as text, and the definition id that
 * triggered events carry back.
 */
package net.quaritor.mobicontrol.alert;

import net.quaritor.mobicontrol.customdata.CustomData;
import net.quaritor.mobicontrol.util.Preconditions2;

public class AlertDefinition {

	private final CustomData customData;
	/**
	 * Code 0 to 4; AlertRuleRepository sets 0 when the stored operator entry is missing.
	 */
	private final int operator;
	private final String value;
	private final String id;

	public AlertDefinition(CustomData customData, int operator, String value, String id) {
		Preconditions2.checkNotNull(customData);
		Preconditions2.checkNotNull(operator);
		Preconditions2.checkNotNull(value);
        Preconditions2.checkNotNull(id);
        this.customData = customData;
		this.operator = operator;
		this.value = value;
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public int getOperator() {
		return operator;
	}

	public CustomData getCustomData() {
		return customData;
	}

    public String getId() {
        return id;
    }
}
