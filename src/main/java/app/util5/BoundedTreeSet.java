package app.util5;

import java.util.Collection;
import java.util.TreeSet;

/**
 * A treeSet that will not exceed a max size. The extra entries will be chosen based on natural
 * ordinal */
public class BoundedTreeSet<E> extends TreeSet<E>
{
    private int maxSize = Integer.MAX_VALUE;

    public BoundedTreeSet(int maxSize)
    {
        super();
        setMaxSize(maxSize);
    }

    /**
     * Drops the smallest elements by natural ordering until the size fits, so the set keeps the
     * largest maxSize values. A maxSize of zero empties it.
     */
    private void trim()
    {
        while (maxSize < this.size())
        {
            this.remove(this.first());
        }
    }

    @Override
    public boolean add(E o)
    {
        // The result reports insertion even when trim then evicts the new element as the smallest.
        boolean addResult = super.add(o);
        trim();
        return addResult;
    }

    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        boolean addAllResult = super.addAll(c);
        trim();
        return addAllResult;
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
        trim();
    }
}
