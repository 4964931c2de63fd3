/*
 * A Boolean test exposed as a raw Transformer, whose transform casts and delegates to test.
 * falsePredicate rejects every argument.
 */
package net.quaritor.mobicontrol.util.functional.function;

public abstract class Predicate2<P> implements Transformer {

    public abstract Boolean test(P arg);

    @Override
    public Object transform(Object arg) {
        return test((P) arg);
    }

    public static <T> Predicate2<T> falsePredicate() {
        return new Predicate2<T>() {
            @Override
            public Boolean test(T arg) {
                return Boolean.FALSE;
            }
        };
    }
}
