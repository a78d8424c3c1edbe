/*
 * A two-argument callback that returns nothing, as in java.util.function.
 */
package games.my.mrgs.utils.optional;

public interface BiConsumer<T, U> {

    void accept(T t, U u);
}
