/*
 * Builds a HashMap or an Android SparseArray from a flat varargs list of alternating keys and
 * values. Preconditions2 rejects an odd count.
 */
package net.quaritor.mobicontrol.bf.collect;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.util.Preconditions2;

public final class Maps {

    private Maps() {
    }

    public static <K,V> Map<K,V> hashMapOf(Object...initializers){
        Preconditions2.checkArgument(initializers.length%2 == 0, "Initializer should have even number of elements");
        Map<K,V> result = new HashMap<K, V>();
        for(int i=0;i<initializers.length;i+=2){
            // The casts are unchecked, so a wrongly typed entry surfaces only when a caller reads
            // it; a repeated key keeps its last value.
            result.put((K)initializers[i],(V)initializers[i+1]);
        }
        return result;
    }

    public static <T> SparseArray<T> sparseArrayOf(Object...initializers){
        Preconditions2.checkArgument(initializers.length%2 == 0, "Initializer should have even number of elements");
        SparseArray<T> result = new SparseArray<T>(initializers.length/2);
        Object key;
        T value;
        for(int i=0;i<initializers.length;i+=2){
            key = initializers[i];
            // Any Number passes and is truncated by intValue, so 2.7 becomes key 2.
            Preconditions2.checkArgument(key instanceof Number, "Even parameter has to be integers");

            value = (T) initializers[i+1];
            result.append(((Number)key).intValue(), value);
        }
        return result;
    }
}
