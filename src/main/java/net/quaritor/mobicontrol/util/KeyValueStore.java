/*
 * Holds an insertion-ordered map from string keys to loosely typed values and converts it to and
 * from text of key=value pairs, each followed by ";". parse clears the map and refills it from
 * such text, storing values that parse as int as Integer and the rest as strings. serializeWith
 * writes strings inside the instance's quote character and booleans as 1 or 0. The typed getters
 * coerce whatever is stored: numbers are narrowed, characters give their code, and strings go
 * through a long parse that yields 0 on failure. toPairs serializes and then re-splits that text
 * into MappingEntry objects.
 */
package net.quaritor.mobicontrol.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyValueStore {

    private static final String doubleQuote = "\"";
    private static final String pairSeparator = ";";
    private static final String keyValueSeparator = "=";
    private static final String backtickQuote = "`";
    /**
     * Insertion order is what serializeWith, describe and toPairs follow; getValues returns this
     * map itself, so changes made through it change the store.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Placed around String values by serializeWith; parse strips only backticks and double quotes,
     * whatever this character is.
     */
    private final String quote;

    public static final char quoteChar = '"';

    public KeyValueStore() {
        quote = doubleQuote;
    }

    public KeyValueStore(char ch) {
        quote = String.valueOf(ch);
    }

    public KeyValueStore(String strData) {
        quote = doubleQuote;
        parse(strData);
    }

    public KeyValueStore(String strData, char ch) {
        quote = String.valueOf(ch);
        parse(strData);
    }

    /**
     * Each pair goes through putString, so pairs with a null key or value are dropped; a repeated
     * key keeps its first position but takes the last value.
     */
    public KeyValueStore(List<MappingEntry> keyValuePairs) {
        this();
        for (MappingEntry keyValuePair : keyValuePairs) {
            putString(keyValuePair.getKey(), keyValuePair.getValue());
        }
    }

    public void clear() {
        values.clear();
    }

    public int size() {
        return values.size();
    }

    public int count() {
        return values.size();
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Null keys or values are ignored without error, unlike put, which stores them.
     */
    public void putString(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        values.put(key, value);
    }


    @Nullable
    public String getStringIgnoreCase(String key) {
        String valueAsString = null;
        Set<String> stringKeys = values.keySet();

        // Scans in insertion order, so with keys "Id" and "ID" the first one inserted wins.
        for (String nextKey : stringKeys) {
            if (nextKey.compareToIgnoreCase(key) == 0) {
                valueAsString = getString(nextKey);
                break;
            }
        }

        return valueAsString;
    }

    @Nullable
    public String getString(String key) {
        Object value = values.get(key);
        if (value instanceof String) {
            return (String) value;
        }

        if (value == null) {
            return null;
        }

        return String.valueOf(value);
    }

    public void putShort(String key, short value) {
        values.put(key, value);
    }

    @Nullable
    public Short getShort(String key) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }

        if (value instanceof Number) {
            // Narrowing keeps the low 16 bits, so a stored 70000 gives 4464.
            return ((Number) value).shortValue();
        }

        if (value instanceof Character) {
            return (short) ((Character) value).charValue();
        }

        if (value instanceof String) {
            // The string is parsed as a long and then cast, so "abc" gives 0 and "70000" also
            // wraps to 4464.
            return (short) parseLongSafe((String) value);
        }

        return null;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Nullable
    public Integer getInteger(String key) {
        // Only getInteger and getIntOrDefault check the key before the lookup.
        Preconditions2.checkNotNullOrEmpty(key, "key parameter can't be null or empty.");

        Object value = values.get(key);
        if (value == null) {
            return null;
        }

        if (value instanceof Number) {
            return ((Number) value).intValue();
        }

        if (value instanceof Character) {
            return (int) ((Character) value).charValue();
        }

        if (value instanceof String) {
            // A string such as "4294967297" parses as a long and truncates to 1.
            return (int) parseLongSafe((String) value);
        }

        return null;
    }

    public int getIntOrDefault(String key, int defaultValue) {
        Preconditions2.checkNotNullOrEmpty(key, "key parameter can't be null or empty.");

        Integer i = getInteger(key);
        if (i != null) {
            return i;
        } else {
            return defaultValue;
        }
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    @Nullable
    public Long getLong(String key) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }

        if (value instanceof Number) {
            return ((Number) value).longValue();
        }

        if (value instanceof Character) {
            return (long) ((Character) value).charValue();
        }

        if (value instanceof String) {
            return parseLongSafe((String) value);
        }

        return null;
    }

    @NotNull
    public Long getLongOrDefault(String key, long defaultValue) {
        Long l = getLong(key);
        if (l != null) {
            return l;
        } else {
            return defaultValue;
        }
    }

    @Nullable
    public Byte getByte(String key) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }

        if (value instanceof Number) {
            return ((Number) value).byteValue();
        }

        if (value instanceof Character) {
            return (byte) ((Character) value).charValue();
        }

        if (value instanceof String) {
            // A string "300" parses as 300 and the cast keeps the low byte, giving 44.
            return (byte) parseLongSafe((String) value);
        }

        return null;
    }

    public void putChar(String key, char value) {
        values.put(key, value);
    }

    @Nullable
    public Character getCharacter(String key) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }

        // Only a stored Character is returned; strings and numbers give null, unlike in the
        // numeric getters.
        if (value instanceof Character) {
            return (Character) value;
        }

        return null;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Nullable
    public Boolean getBoolean(String key) {
        Object value = values.get(key);

        if (value == null) {
            return null;
        }

        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        // Only the int value is tested, so the Long 4294967296 and the Double 0.5 both read as
        // false.
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }

        if (value instanceof Character) {
            return ((Character) value).charValue() != '\0';
        }

        if (value instanceof String) {
            // A string is true only when it parses as a non-zero long; "true" fails to parse and
            // reads as false.
            return parseLongSafe((String) value) != 0;
        }

        return null;
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Boolean b = getBoolean(key);
        if (b != null) {
            return b;
        } else {
            return defaultValue;
        }
    }

    public void parse(String strData) {
        // Existing entries are dropped first, so parse replaces the contents rather than merging
        // into them.
        clear();
        DelimitedSplitter splitter = new DelimitedSplitter(strData, pairSeparator);
        // A pair without '=' (such as a bare value) is skipped.
        String[] pairs = splitter.split(false);
        for (String pair : pairs) {
            // A limit of 2 splits at the first '=' only, so "url=a=b" yields key "url" and value
            // "a=b".
            String[] kv = pair.split(keyValueSeparator, 2);
            if (kv.length < 2) {
                continue;
            }
            String key = kv[0];
            String value = kv[1];

            // Backticks are removed before double quotes, so a value written as `"x"` ends as x.
            if (value.startsWith(backtickQuote) && value.endsWith(backtickQuote) && value.length() > 2) {
                value = value.substring(1, value.length() - 1);
            }

            // The length check leaves a bare pair of quotes as the two-character text itself
            // rather than an empty string.
            if (value.startsWith(doubleQuote) && value.endsWith(doubleQuote) && value.length() > 2) {
                value = value.substring(1, value.length() - 1);
            }

            // Pairs with an empty key are skipped. A value that parses as int becomes an Integer,
            // so "007" is stored as 7 and is later written without quotes.
            if (!TextUtils.isEmpty(key)) {
                try {
                    putInt(key, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    putString(key, value);
                }
            }
        }
    }

    public String serialize() {
        return serializeWith(pairSeparator);
    }

    /**
     * Each entry, the last one included, is followed by pairSep. An entry with an empty key is
     * written as its bare value, and values other than strings and booleans use toString.
     */
    public String serializeWith(String pairSep) {
        StringBuilder sb = new StringBuilder();
        Set<Entry<String, Object>> entrySet = values.entrySet();
        for (Entry<String, Object> entry : entrySet) {
            Object value = entry.getValue();
            String key = entry.getKey();

            if (key.length() == 0) {
                sb.append(value.toString());
            } else {
                sb.append(key).append(keyValueSeparator);
                if (value instanceof String) {
                    sb.append(quote).append(value).append(quote);
                } else if (value instanceof Boolean) {
                    // These come back from parse as Integer 1 or 0, which getBoolean reads again
                    // as true or false.
                    sb.append(((Boolean) value) ? '1' : '0');
                } else {
                    sb.append(value);
                }
            }

            sb.append(pairSep);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return serialize();
    }

    /**
     * Keys already present keep their position but take the new value; stored objects are shared
     * by reference.
     */
    public void putAll(KeyValueStore moreData) {
        values.putAll(moreData.getValues());
    }

    /**
     * Builds key:value| text in which nothing is quoted; a store holding a=1 and b="x" gives
     * "a:1|b:x|".
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Set<Entry<String, Object>> entrySet = getValues().entrySet();

        for (Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();

            sb.append(key).append(':');
            if (value instanceof String) {
                sb.append((String) value);
            } else {
                // Non-string values are rendered with String.valueOf.
                sb.append(String.valueOf(value));
            }

            sb.append('|');
        }

        return sb.toString();
    }

    /**
     * Same result as putAll, applied one entry at a time through put.
     */
    public void mergeFrom(KeyValueStore other) {
        Set<Entry<String, Object>> entrySet = other.getValues().entrySet();

        for (Entry<String, Object> entry : entrySet) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public List<MappingEntry> toPairs() {
        List<MappingEntry> keyValuePairs = new ArrayList<>();
        // Works from the serialized text, so a string Bob comes back with its quote characters
        // around it and a true boolean comes back as 1.
        String[] pairString = StringUtils.split(toString(), pairSeparator);

        for (String pair : pairString) {
            String trimmedPair = pair.trim();
            // 61 is '='. Splitting at the first '=' keeps any '=' inside a value in the value.
            int lastIndex = trimmedPair.indexOf(61);
            // A segment with no '=', such as the bare value of an entry with an empty key, is
            // logged and skipped.
            if(lastIndex == -1){
                Log.d("soti", String.format("Index out of bounds: for [%s] ", pair));
                continue;
            }
            String key = trimmedPair.substring(0,lastIndex);
            String value = trimmedPair.substring(lastIndex + 1, trimmedPair.length());
            keyValuePairs.add(new MappingEntry(key, value));
        }
        return keyValuePairs;
    }

    /**
     * Any string that does not parse, including "" and "1.5", yields 0, the same as a stored "0".
     */
    private static long parseLongSafe(String strNum) {
        long value = 0L;

        try {
            value = Long.parseLong(strNum);
        } catch (NumberFormatException e) {
            // Ignore integer parse errors
        }

        return value;
    }
}
