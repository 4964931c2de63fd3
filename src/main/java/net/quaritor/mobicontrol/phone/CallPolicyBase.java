/*
 * Holds one direction's list of number entries and its PolicyType mode, and decides whether a
 * number matches. An entry is either a literal placeholder from UNKNOWN or a regular expression.
 * matches checks placeholder numbers against placeholder entries and every number against the
 * regexes. The mode is only reported back through isBlackList, isWhiteList and getMode, for
 * CallPolicyChecker to act on.
 */
package net.quaritor.mobicontrol.phone;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.annotation.Legacy;

import org.jetbrains.annotations.NotNull;

public class CallPolicyBase {

    /**
     * Placeholder strings for hidden callers. CallPolicyStorage stores these verbatim instead of
     * converting them to regexes, and containsUnknown looks for them literally.
     */
    @Legacy
    public static final List<String> UNKNOWN = Arrays.asList("<unknown>", "<restricted>");

    private final List<String> numberPatterns;
    private final PolicyType mode;

    CallPolicyBase(List<String> numberPatterns, PolicyType mode) {
        this.numberPatterns = numberPatterns;
        this.mode = mode;
    }

    public boolean isNumbersEmpty() {
        return numberPatterns.isEmpty();
    }

    /**
     * && binds tighter than ||. A placeholder number matches when the list holds any placeholder
     * entry; otherwise every number falls through to the regex check on its digits.
     */
    public boolean matches(String number) {
        return isUnknownNumber(number) && containsUnknown()
                || containsNumber(number);
    }

    private boolean containsUnknown() {
        boolean result = false;
        for (String number : numberPatterns) {
            if (UNKNOWN.contains(number)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean containsNumber(@NotNull String number) {
        String convertedNumber = getConvertedNumber(number);

        boolean result = false;
        for (String pattern : numberPatterns) {
            // Each entry is compiled on every call. Entries built by CallPolicyStorage are
            // anchored with ^ and $, so find acts as a whole-number match. For example, "^555.*$"
            // matches the converted "555123".
            if (Pattern.compile(pattern).matcher(convertedNumber).find()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private String getConvertedNumber(String number) {
        // Keeps digits only, so "+1 (555) 123-4567" becomes "15551234567" before any pattern is
        // tried.
        return number.replaceAll("[^0-9]", "");
    }

    public boolean isUnknownNumber(String number) {
        return UNKNOWN.contains(number);
    }

    public boolean isBlackList() {
        return mode == PolicyType.Deny;
    }

    public boolean isWhiteList() {
        return mode == PolicyType.Allow;
    }

    public PolicyType getMode() {
        return mode;
    }

    public static CallPolicyBase empty() {
        // Inherited mode is neither Deny nor Allow, so a checker treats this base as allowing
        // everything.
        return new CallPolicyBase(Collections.<String>emptyList(), PolicyType.Inherited);
    }

}
