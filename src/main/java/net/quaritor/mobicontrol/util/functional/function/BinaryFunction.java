/*
 * A two-argument function whose only abstract method is combine. apply fixes the first argument,
 * and curry splits the call into two one-argument Transformers; both end in the same combine.
 * FluentList.reduce calls combine with the accumulator first and the item second.
 */
package net.quaritor.mobicontrol.util.functional.function;

public abstract class BinaryFunction<R, P1, P2> {
    public abstract R combine(P1 arg1, P2 arg2);

    public Transformer<R, P2> apply(final P1 arg1){
        return new Transformer<R, P2>() {
            @Override
            public R transform(P2 arg2) {
                return combine(arg1,arg2);
            }
        };
    }

    public Transformer<Transformer<R,P2>, P1> curry (){
        return new Transformer<Transformer<R, P2>, P1>() {
            @Override
            public Transformer<R, P2> transform(final P1 arg1) {
                return new Transformer<R, P2>() {
                    @Override
                    public R transform(P2 arg2) {
                        return combine(arg1, arg2);
                    }
                };
            }
        };
    }
}
