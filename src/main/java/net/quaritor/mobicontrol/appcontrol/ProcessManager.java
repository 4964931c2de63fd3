/*
 * Reports running processes and their memory use from the activity manager, and stops applications
 * or processes. Process lists and per-process details are built here from the activity manager.
 * Running application lists and details are passed through to the application info manager, and
 * stopping an application is passed to the run manager. All three collaborators are checked for
 * null at construction, so a missing one fails at once instead of on first use.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.os.Debug;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.appinfo.ApplicationInfoManager;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationDetails;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessDetailsInfo;
import net.quaritor.mobicontrol.appcontrol.appinfo.RunningProcessInfo;
import net.quaritor.mobicontrol.util.Preconditions2;

public class ProcessManager {

  private final ActivityManager activityManager;
  private final ApplicationRunManager applicationControlManager;
  private final ApplicationInfoManager applicationInfoManager;

  @Inject
  public ProcessManager(ActivityManager activityManager,
                        ApplicationRunManager applicationControlManager,
                        ApplicationInfoManager applicationInfoManager) {

    Preconditions2.checkNotNull(activityManager, "activityManager parameter can't be null.");
    Preconditions2.checkNotNull(applicationControlManager, "applicationManager parameter can't be null.");
    Preconditions2.checkNotNull(applicationInfoManager, "applicationInfoManager parameter can't be null.");

    this.activityManager = activityManager;
    this.applicationControlManager = applicationControlManager;
    this.applicationInfoManager = applicationInfoManager;
  }

  /**
   * Builds one entry per running process and pairs it with the memory info for its pid, so each
   * process costs a separate getProcessMemoryInfo call.
   */
  public List<RunningProcessInfo> getRunningProcesses() {
    final List<RunningProcessInfo> infos = new ArrayList<RunningProcessInfo>();
    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
      // A one-element pid array yields a one-element memory array, which is why index 0 is read.
      int pids[] = new int[] {runningAppProcessInfo.pid};
      Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pids);
      final RunningProcessInfo info = new RunningProcessInfo(runningAppProcessInfo, memInfos[0]);
      infos.add(info);
    }

    return infos;
  }

  /**
   * Combines three separate lookups for one pid: its packages from the running process list, its
   * memory from getProcessMemoryInfo, and its error state from the processes in error.
   */
  public RunningProcessDetailsInfo getRunningProcessDetails(int processId) {
    final RunningProcessDetailsInfo info = new RunningProcessDetailsInfo();

    final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
      if (runningAppProcessInfo.pid == processId) {
        // fromNullable turns a null package list into an absent value. If no running process has
        // the pid, setPackages is not called at all.
        info.setPackages(Optional.fromNullable(runningAppProcessInfo.pkgList));
        break;
      }
    }

    final int pids[] = new int[] {processId};
    // Memory is queried even when the pid was not found among the running processes.
    Debug.MemoryInfo[] memInfos = activityManager.getProcessMemoryInfo(pids);
    // Each bucket adds private dirty, PSS and shared dirty; for example, dalvik values of 1200,
    // 3000 and 400 give 4600.
    info.setMemDalvik(memInfos[0].dalvikPrivateDirty + memInfos[0].dalvikPss + memInfos[0].dalvikSharedDirty);
    info.setMemNative(memInfos[0].nativePrivateDirty + memInfos[0].nativePss + memInfos[0].nativeSharedDirty);
    info.setMemOther(memInfos[0].otherPss + memInfos[0].otherPrivateDirty + memInfos[0].otherSharedDirty);

    final List<ActivityManager.ProcessErrorStateInfo> errors = activityManager.getProcessesInErrorState();
    // A null list leaves the condition, cause and message fields unset.
    if (errors != null) {
      for (ActivityManager.ProcessErrorStateInfo error : errors) {
        // Only the first error entry for the pid is copied; any later ones are ignored.
        if (error.pid == processId) {
          info.setCondition(error.condition);
          info.setCauseComponentName(error.processName);
          info.setConditionMsg(error.longMsg);
          break;
        }
      }
    }

    return info;
  }

  public List<RunningApplicationInfo> getRunningApplications()
          throws ActivityManagerException {
    return this.applicationInfoManager.getRunningApplications();
  }

  public RunningApplicationDetails getRunningApplicationDetails(String packageName)
          throws ActivityManagerException {
    return this.applicationInfoManager.getRunningApplicationDetails(packageName);
  }

  public boolean stopApplication(String packageName)
          throws ActivityManagerException {
    // Returns whatever the run manager reports for the package.
    return this.applicationControlManager.stopApplication(packageName);
  }

  public void stopProcess(int processId) {
    // No result is reported; whether the process is actually killed depends on the platform's
    // rules about which processes this app may kill.
    android.os.Process.killProcess(processId);
  }
}
