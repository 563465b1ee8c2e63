/*
 * Groups small callback interfaces under Action, each with one method, from boolean tasks and
 * two-argument predicates to transformers, while Action itself is a no-argument, no-result task.
 */
package app.common;

public interface Action {

    interface BooleanAction {
        boolean execute();
    }

    interface BiPredicate<L,R> {
        boolean test(L left, R right);
    }

    interface BiConsumer<L,R> {
        void accept(L left, R right);
    }

    interface Supplier<R> {
        R execute();
    }

	interface Transformer<I,O>
	{
		O apply(I input);
	}

    interface Matcher2<I>
    {
        boolean test(I input);
    }

    interface Consumer<T>
    {
        void accept(T object);
    }

    void execute();

}
