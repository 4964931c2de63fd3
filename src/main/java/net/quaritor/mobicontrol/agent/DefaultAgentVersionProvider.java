package net.quaritor.mobicontrol.agent;

/**
 * Version provider without a version suffix.
 */
public class DefaultAgentVersionProvider extends AgentVersionProvider {
}
