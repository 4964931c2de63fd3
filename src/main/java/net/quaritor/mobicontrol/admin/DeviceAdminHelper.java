/*
 * Callbacks that the device admin receiver forwards its enable, disable-request, disable and
 * password-change events to.
 */
package net.quaritor.mobicontrol.admin;

public interface DeviceAdminHelper {

    void handleAdminActivation();

    void handleAdminDeactivation();

    void handleAdminDisableRequested();

    void handleAdminPasswordChanged();

}
