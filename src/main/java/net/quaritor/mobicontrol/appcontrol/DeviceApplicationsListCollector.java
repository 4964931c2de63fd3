package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The installed application list as the application service gives it.
 */
public class DeviceApplicationsListCollector implements ApplicationListCollector {

    private final ApplicationService applicationService;

    @Inject
    public DeviceApplicationsListCollector(@NotNull final ApplicationService applicationService) {
        this.applicationService = applicationService;
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications() throws ApplicationListCollectorException {
        try {
            // The service's failure is rethrown as the collector's exception type, with the
            // original as cause.
            return applicationService.getApplicationsInfo();
        } catch (ApplicationServiceException e) {
            throw new ApplicationListCollectorException(e);
        }
    }
}
