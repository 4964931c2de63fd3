/*
 * Adapts a side-effect-only callback to the raw Transformer interface: transform casts its
 * argument, calls accept and returns null.
 */
package net.quaritor.mobicontrol.util.functional.function;

public abstract class Consumer<P> implements Transformer {

    public abstract void accept(P arg);

    public Void consume(P arg){
        accept(arg);
        return null;
    }

    @Override
    public Object transform(Object arg) {
        return consume((P)arg);
    }
}
