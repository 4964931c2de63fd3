package net.quaritor.mobicontrol.agent;

import net.quaritor.mobicontrol.annotations.Id;

/**
 * Default Agent's module.
 */
@Id(value = "agent")
public class AgentModule extends AgentBindings {
}
