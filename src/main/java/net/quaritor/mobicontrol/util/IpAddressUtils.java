/*
 * Formats a packed IPv4 address as dotted text and checks the rough structure of a domain name.
 */
package net.quaritor.mobicontrol.util;

public final class IpAddressUtils {
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int MAX_LENGTH = 255;
    public static final int MIN_PART_LENGTH = 1;

    private IpAddressUtils() {
    }

    public static String toIpString(int ipAddress) {
        // Format from low byte first
        StringBuilder sb = new StringBuilder();
        sb.append(ipAddress & 0xFF).append('.');
        ipAddress = ipAddress >>> 8;
        sb.append(ipAddress & 0xFF).append('.');
        ipAddress = ipAddress >>> 8;
        sb.append(ipAddress & 0xFF).append('.');
        ipAddress = ipAddress >>> 8;
        sb.append(ipAddress & 0xFF);

        return sb.toString();
    }

    public static boolean isValidDomain(String domain){
        // The lower bound applies to the trimmed text, the upper one to the untrimmed text.
        if(domain == null || domain.trim().length() < THREE || domain.length() > MAX_LENGTH) return false;

        // split drops trailing empty strings, so "example.com." passes, "a..b" fails on its empty
        // middle part, and "abc" fails with one part.
        final String[] domainParts = domain.trim().split("\\.");
        if(domainParts == null || domainParts.length < TWO) return false;
        for(String part : domainParts){
            if(part == null || part.trim().length() < MIN_PART_LENGTH) return false;
        }
        return true;
    }

}
