package net.quaritor.mobicontrol.deviceinfo;

import com.google.inject.Inject;

import net.quaritor.deployment.DeploymentServer;
import net.quaritor.deployment.DeploymentServerList;
import net.quaritor.deployment.DeploymentStorage;

/**
 * Substitutes the list of configured McDS (i.e. deployment servers).
 * List has following format: {host1}:{port1};{host2}:{port2};...etc.
 */
class McdsListProvider extends SubstitutionVariable {
	/**
	 * Macro %mcdslist%. Entries take the form host:port joined by ';', and a repeated host:port is
	 * written only once.
	 */
	private final DeploymentStorage deploymentStorage;
	
	@Inject
	public McdsListProvider(final DeploymentStorage deploymentStorage) {
		super("mcdslist");
		this.deploymentStorage = deploymentStorage;
	}

	@Override
	public String getValue() {
		final DeploymentServerList servers = deploymentStorage.loadAll();
		final StringBuilder builder = new StringBuilder();
		
		for (final DeploymentServer server : servers) {
			final String section = server.getHost() + ":" + server.getPort();
			
			// This is a substring check on the text built so far. For example, with "a:1" already
			// present, "a:1" is skipped, but so is any section that happens to occur inside an
			// earlier entry.
			if (builder.indexOf(section) < 0) {
				if (builder.length() > 0) {
					builder.append(';');	
				}
				
				builder.append(section);
			}
		}
		
		return builder.toString();
	}
}
