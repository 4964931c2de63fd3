/*
 * Wraps a collection in a read-only view and offers chainable operations over it. map, flatMap,
 * filter, reject and limit each fill a new ArrayList and wrap it in a fresh FluentList. reduce,
 * all, any, findFirst and each consume items in the wrapped collection's iteration order. A chain
 * such as map, then filter, then toSet makes one full pass per step.
 */
package net.quaritor.mobicontrol.bf.collect;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.util.functional.function.BinaryFunction;
import net.quaritor.mobicontrol.util.functional.function.Predicate2;
import net.quaritor.mobicontrol.util.functional.function.Transformer;

import org.jetbrains.annotations.NotNull;

public class FluentList<E> implements Iterable<E> {

    /**
     * An unmodifiable view, not a copy: writes through it are refused, but later changes to the
     * source collection are still seen here.
     */
    private final Collection<E> items;

    public static <E> FluentList<E> fromCollection(@NotNull Collection<E> elements) {
        return new FluentList<E>(elements);
    }

    /**
     * Arrays.asList is backed by the given array, so later writes to that array show up in this
     * list.
     */
    public static <E> FluentList<E> ofArray(@NotNull final E... elements) {
        return new FluentList<E>(Arrays.asList(elements));
    }

    /**
     * Collections.list drains the enumeration into a new ArrayList, so the enumeration is used up
     * afterwards.
     */
    public static <E> FluentList<E> fromEnumeration(@NotNull final Enumeration<E> elements) {
        return new FluentList<E>(Collections.list(elements));
    }

    FluentList(Collection<E> items) {
        this.items = Collections.unmodifiableCollection(items);
    }

    /**
     * Copies before wrapping, so later changes to the source do not reach the returned list.
     */
    public List<E> toUnmodifiableList() {
        List<E> result = new ArrayList<E>(items.size());
        result.addAll(items);
        return Collections.unmodifiableList(result);
    }

    public List<E> toList() {
        List<E> result = new ArrayList<E>(items.size());
        result.addAll(items);
        return result;
    }

    public <E> E[] toArray2(E[] a) {
        return toUnmodifiableList().toArray(a);
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    public <R> FluentList<R> map(Transformer<R, E> transformer) {
        List<R> result = new ArrayList<R>(items.size());

        for (E item : items) {
            result.add(transformer.transform(item));
        }

        return FluentList.fromCollection(result);
    }

    /**
     * Each item's collection is appended whole; e.g. [1, 2] with n mapped to n copies of n gives
     * [1, 2, 2].
     */
    public <R> FluentList<R> flatMap(Transformer<? extends Collection<R>, E> transformer) {
        List<R> result = new ArrayList<R>(items.size());

        for (E item : items) {
            result.addAll(transformer.transform(item));
        }

        return FluentList.fromCollection(result);
    }

    /**
     * Left fold from initial: summing [1, 2, 3] from 0 gives ((0+1)+2)+3 = 6; an empty list
     * returns initial unchanged.
     */
    public <R> R reduce(R initial, BinaryFunction<R, R, E> function) {
        R result = initial;

        for (E item : items) {
            result = function.combine(result, item);
        }

        return result;
    }

    public FluentList<E> filter(Transformer<Boolean, E> transformer) {
        Collection<E> result = new ArrayList<E>();

        for (E item : items) {
            if (transformer.transform(item)) {
                result.add(item);
            }
        }

        return FluentList.fromCollection(result);
    }

    /**
     * Stops at count items or at the end, whichever comes first, so a count of 0 or less gives an
     * empty list and one above the size keeps every item.
     */
    public FluentList<E> limit(int count) {
        Collection<E> result = new ArrayList<E>();

        Iterator<E> iterator = items.iterator();
        for (int i = 0; iterator.hasNext() && i < count; i++) {
            result.add(iterator.next());
        }

        return FluentList.fromCollection(result);
    }

    public FluentList<E> reject(Transformer<Boolean, E> transformer) {
        Collection<E> result = new ArrayList<E>();

        for (E item : items) {
            if (!transformer.transform(item)) {
                result.add(item);
            }
        }

        return FluentList.fromCollection(result);
    }

    /**
     * Returns at the first false; an empty list yields true.
     */
    public boolean all(Transformer<Boolean, E> transformer) {
        for (E item : items) {
            if (!transformer.transform(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns at the first true; an empty list yields false.
     */
    public boolean any(Transformer<Boolean, E> transformer) {
        for (E item : items) {
            if (transformer.transform(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Guava's Optional.of rejects null, so a matching null item throws instead of returning.
     */
    @NotNull
    public Optional<E> findFirst(Predicate2<E> predicate){
        for(E item : items){
            if(predicate.test(item)){
                return Optional.of(item);
            }
        }
        return Optional.absent();
    }

    /**
     * The transformer's return value is ignored, so a Consumer, which implements Transformer, fits
     * here.
     */
    public void each(Transformer<Void, E> consumer) {
        for (E item : items) {
            consumer.transform(item);
        }
    }

    // True as soon as any single item is contained in the given collection.
    public boolean containsAll(final Collection<E> elements) {
        // With an empty list this is false whatever the given collection holds.
        return any(new Transformer<Boolean, E>() {
            @Override
            public Boolean transform(E arg) {
                return elements.contains(arg);
            }
        });
    }

    /**
     * A new mutable HashSet, so items equal by equals collapse into one and iteration order is not
     * kept.
     */
    public Set<E> toSet() {
        return new HashSet<E>(items);
    }
}
