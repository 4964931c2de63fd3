/*
 * Checks an APN's country and network codes, throwing a PolicyException tagged with the APN policy
 * name at the first invalid one.
 */
package net.quaritor.mobicontrol.apn;

import android.text.TextUtils;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.processing.PolicyException;
import net.quaritor.mobicontrol.util.OptionalParsers;

public final class ApnValidator {
    public static final int MAX_TEXT_LENGTH = 3; // text is 3-char long
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 999;

    private ApnValidator() {
    }

    private static void validateField( final String fieldName, final String text ) throws PolicyException {
        // Rejects null or empty text and anything over three characters before parsing; "310"
        // passes this check, "1234" fails it.
        if ( TextUtils.isEmpty( text ) || ( text.length() > ApnValidator.MAX_TEXT_LENGTH ) ) {
            throw new PolicyException( ApnPolicy.NAME, String.format( "Invalid %s text value: '%s'", fieldName, text ) );
        }

        final Optional<Integer> number = OptionalParsers.parseInteger( text );
        if ( !number.isPresent() ) {
            throw new PolicyException( ApnPolicy.NAME, String.format( "Can't parse %s value: '%s'", fieldName, text ) );
        }
        // The range is inclusive 0 to 999, so a parsed -1 fails here.
        if ( ( number.get() < ApnValidator.MIN_VALUE ) ||
                ( number.get() > ApnValidator.MAX_VALUE ) ) {
            throw new PolicyException( ApnPolicy.NAME, String.format( "Invalid %s int value: %s", fieldName, number ) );
        }
    }

    public static void validate( final ApnSettings value ) throws PolicyException {
        // MCC is checked first, so when both codes are invalid only the MCC error is reported.
        validateField( "MCC", value.getCountryCode() );
        validateField( "MNC", value.getNetworkCode() );
    }
}
