// Stand-in for the vendor enterprise SDK's date/time policy (android.app.enterprise.DateTimePolicy):
// keeps the time zone, the date/time set by the admin (as an offset from the host clock), automatic time and
// whether the user may change the date/time; until a zone is set, the host's zone is the device's zone.
package android.app.enterprise;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimePolicy {

    private final EnterpriseDevice device;

    DateTimePolicy(final EnterpriseDevice device) {
        this.device = device;
    }

    public String getTimeZone() {
        final String zone = device.get("datetime.zone");
        return zone == null ? TimeZone.getDefault().getID() : zone;
    }

    public boolean setTimeZone(final String zone) {
        if (zone == null || !java.util.Arrays.asList(TimeZone.getAvailableIDs()).contains(zone)) {
            return false;
        }
        device.put("datetime.zone", zone);
        return true;
    }

    /** month runs from 0 (January) to 11. */
    public boolean setDateTime(final int day, final int month, final int year, final int hour, final int minute, final int second) {
        // Unlike the SDK, which sets the device clock, this stub leaves the host clock as it is
        // and stores only the difference from it.
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(getTimeZone()));
        calendar.setLenient(false);
        calendar.clear();
        try {
            calendar.set(year, month, day, hour, minute, second);
            final long wanted = calendar.getTimeInMillis();
            device.put("datetime.offset", wanted - System.currentTimeMillis());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean setAutomaticTime(final boolean automatic) {
        return device.setFlag("datetime.automatic", automatic);
    }

    public boolean setDateTimeChangeEnabled(final boolean enabled) {
        return device.setFlag("datetime.changeEnabled", enabled);
    }

    public boolean isDateTimeChangeEnabled() {
        return device.flag("datetime.changeEnabled", true);
    }
}
