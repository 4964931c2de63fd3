/*
 * Builds the XML command documents for the NitroDesk agent as plain strings. Only
 * buildConfigureCommand takes input; the other builders return fixed text. Several results contain
 * the ${...} tokens declared here, which these builders leave untouched for a caller to replace
 * with certificate, policy and password text.
 */
package net.quaritor.mobicontrol.email.exchange.processor;

import java.util.Calendar;

import net.quaritor.mobicontrol.util.StringUtils;

final class NitrodeskCommandXml {

    /**
     * Appears as child content of Configure and SetUserConfiguration, ahead of any Policies
     * element.
     */
    public static final String CERTIFICATE_PLACEHOLDER = "${CERTIFICATE}";
    public static final String POLICIES_PLACEHOLDER = "${POLICIES}";
    /**
     * Placed after the setpolicies Command but still inside AgentCommands, so a further Command
     * element can be spliced in there.
     */
    public static final String CERT_CONFIG_PLACEHOLDER = "${CERT_CONFIG}";
    /**
     * Sits inside a start tag's attribute list, so whatever replaces it must be attribute text or
     * nothing.
     */
    public static final String CERT_PASSWORD_PLACEHOLDER = "${CERT_PASSWORD}";

    private NitrodeskCommandXml() {
    }


    /**
     * Values are XML-escaped and inserted into single-quoted attributes. The correlation id is the
     * current time in milliseconds, so each call gets a new id.
     */
    public static String buildConfigureCommand(String userId, String password, String email,
                                               String server, String domain, boolean autoStart, String deviceId) {
        // User values go in as format arguments, not into the pattern, so a % in a password is not
        // read as a format specifier. devicetype is always 'TouchDown', allowanyservercert is
        // always '0', and autostart is written as '1' or '0'.
        return String.format("<?xml version='1.0' encoding='utf-8'?>" +
                        "<AgentCommands>" +
                        "<Command type='configure'>" +
                        "<Configure " +
                        "correlationid='%s' " +
                        "userid='%s' " +
                        "email='%s' " +
                        "password='%s' " +
                        "domain='%s' " +
                        "server='%s' " +
                        "deviceid='%s' " +
                        "devicetype='%s' " +
                        "allowanyservercert='0' " +
                        "autostart='%s' " +
                        CERT_PASSWORD_PLACEHOLDER + "> " +
                        CERTIFICATE_PLACEHOLDER + "" +
                        "<Policies>" + POLICIES_PLACEHOLDER + "</Policies>" +
                        "</Configure></Command></AgentCommands>",
                String.valueOf(Calendar.getInstance().getTimeInMillis()),
                StringUtils.escapeXml(userId),
                StringUtils.escapeXml(email),
                StringUtils.escapeXml(password),
                StringUtils.escapeXml(domain),
                StringUtils.escapeXml(server),
                StringUtils.escapeXml(deviceId),
                "TouchDown",
                autoStart ? "1" : "0");
    }

    public static String buildSetPoliciesCommand() {
        return "<?xml version='1.0' encoding='utf-8'?>" +
                "<AgentCommands>" +
                "<Command type='setpolicies'>" +
                "<SetPolicies>" +
                "<Policies>" + POLICIES_PLACEHOLDER + "</Policies>" +
                "</SetPolicies>" +
                "</Command>" +
                CERT_CONFIG_PLACEHOLDER +
                "</AgentCommands>";
    }

    /**
     * Returns a bare Command element with no XML declaration or AgentCommands wrapper, so it is
     * only valid embedded in a larger document. Its shape fits the CERT_CONFIG_PLACEHOLDER slot of
     * buildSetPoliciesCommand.
     */
    public static String buildSetUserConfigurationCommand() {
        return "<Command type='setuserconfiguration'>" +
                "<SetUserConfiguration " + CERT_PASSWORD_PLACEHOLDER + ">" +
                CERTIFICATE_PLACEHOLDER +
                "</SetUserConfiguration>" +
                "</Command>";
    }

    public static String buildWipeCommand() {
        return "<?xml version='1.0' encoding='utf-8'?>" +
                "<AgentCommands>" +
                "<Command type='wipe'>" +
                "<Wipe>" +
                "</Wipe>" +
                "</Command>" +
                "</AgentCommands>";
    }

    public static String buildGetPoliciesCommand() {
        return "<?xml version='1.0' encoding='utf-8'?>" +
                "<AgentCommands>" +
                "<Command type='getpolicies'>" +
                "<GetPolicies>" +
                "</GetPolicies>" +
                "</Command>" +
                "</AgentCommands>";
    }

    /**
     * Unlike the other fixed commands, getlogs carries no inner element.
     */
    public static String buildGetLogsCommand() {
        return "<?xml version='1.0' encoding='utf-8'?>" +
                "<AgentCommands>" +
                "<Command type='getlogs'>" +
                "</Command>" +
                "</AgentCommands>";
    }

}
