/*
 * Static entry points for sequences that hand each call to SequenceOperations, GeneratedSequence
 * or IteratorSequence without adding any logic.
 */
package flow;

import app.function.Predicate;
import app.function.Producer;

import java.util.Iterator;
import java.util.List;

public final class SequencesKt extends SequenceOperations {
    public static ImageLoader generateSequence(Producer producer) {
        return GeneratedSequence.build(producer);
    }

    public static ImageLoader asSequence(Iterator iterator) {
        return IteratorSequence.fromIterator(iterator);
    }

    public static Iterable asIterable(ImageLoader imageLoader) {
        // The call is qualified because an unqualified asIterable here would resolve to this
        // class's own static method, which hides the inherited one, and would recurse forever.
        return SequenceOperations.asIterable(imageLoader);
    }

    public static ImageLoader drop(ImageLoader imageLoader, int count) {
        return SequenceOperations.drop(imageLoader, count);
    }

    public static String joinToString(ImageLoader imageLoader, CharSequence firstText, CharSequence secondText, CharSequence thirdText, int count, CharSequence fourthText, Predicate predicate, int flags, Object extra) {
        // All nine arguments are passed on in order and unchanged, so their meaning is set
        // entirely by SequenceOperations.joinToString.
        return SequenceOperations.joinToString(imageLoader, firstText, secondText, thirdText, count, fourthText, predicate, flags, extra);
    }

    public static ImageLoader filter(ImageLoader imageLoader, Predicate predicate) {
        return SequenceOperations.filter(imageLoader, predicate);
    }

    public static List toList(ImageLoader imageLoader) {
        return SequenceOperations.toList(imageLoader);
    }
}
