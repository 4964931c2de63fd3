/*
 * Builds a string from the items' toString values. It appends the separator after every part and
 * cuts the last one off at the end. After withoutPrefix, a part's own leading separator is dropped
 * and a trailing one is not added twice.
 */
package net.quaritor.mobicontrol.bf.collect;

import java.util.Arrays;
import java.util.Collection;

public final class Joiner {

    private final String separator;
    /**
     * Set by withoutPrefix and never reset, so it affects every later join on the same instance.
     */
    private boolean skipPrefix;

    private Joiner(String separator){
        this.separator = separator;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    // Strips a leading separator and avoids doubling a trailing one.
    private void appendPart(StringBuilder result, String part){
        if(part.startsWith(separator)){
            result.append(part.substring(separator.length()));
        } else {
            result.append(part);
        }
        if(!part.endsWith(separator)) {
            result.append(this.separator);
        }
    }

    public Joiner withoutPrefix(){
        skipPrefix = true;
        return this;
    }

    public <E> String join(Collection<E> elements){
        String stringPart;
        StringBuilder result = new StringBuilder();
        for(E element : elements){
            stringPart = element.toString();
            if(skipPrefix){
                appendPart(result,stringPart);
            } else {
                result.append(stringPart).append(separator);
            }
        }
        // Cuts the final separator: "a" and "b" on ", " build "a, b, " and become "a, b". Empty
        // input returns "".
        if(result.length() > 0){
            result.setLength(result.length() - separator.length());
        }
        return result.toString();
    }

    public String join(String... elements){
        return join(Arrays.asList(elements));
    }
}
