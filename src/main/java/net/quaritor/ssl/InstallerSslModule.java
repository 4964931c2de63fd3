/*
 * Module registered under the id ssl-module that configures only what BaseSslModule configures.
 */
package net.quaritor.ssl;

import net.quaritor.mobicontrol.annotations.Id;

@Id(value = "ssl-module")
public class InstallerSslModule extends BaseSslModule {
    @Override
    protected void configure() {
        super.configure();
    }
}
