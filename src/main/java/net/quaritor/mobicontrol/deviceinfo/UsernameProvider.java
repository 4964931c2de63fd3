/*
 * Resolves "username" to the user name held by the agent manager, asked on each expansion, so a
 * change there shows up in the next substitution.
 */
package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.agent.AgentManager;

class UsernameProvider extends SubstitutionVariable {
    private final AgentManager agentManager;

    @Inject
    public UsernameProvider(final AgentManager agentManager) {
        super("username");
        this.agentManager = agentManager;
    }

    @Override
    public String getValue() {
        return agentManager.getUserName();
    }
}
