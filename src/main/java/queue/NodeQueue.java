/*
 * An unbounded linked queue in which offer swaps a new node into head with getAndSet and then
 * links the old head to it, so concurrent producers each get a distinct predecessor. poll moves
 * tail forward with a plain lazySet, so it expects one consumer at a time. tail always points to a
 * spent node whose next link holds the oldest element. The queue is empty when tail and head are
 * the same node.
 */
package queue;

import collections.queue.SimpleQueue;

import java.util.concurrent.atomic.AtomicReference;

public final class NodeQueue<T> implements SimpleQueue {
    private final AtomicReference<Node<T>> head;
    private final AtomicReference<Node<T>> tail;

    /**
     * Both references start at one empty node, so a new queue reports isEmpty as true.
     */
    public NodeQueue() {
        this.head = new AtomicReference<Node<T>>();
        this.tail = new AtomicReference<Node<T>>();
        Node<T> node = new Node<T>();
        setTail(node);
        swapHead(node);
    }

    Node<T> tail() {
        return tail.get();
    }

    Node<T> tailNode() {
        return this.tail.get();
    }

    Node<T> headNode() {
        return this.head.get();
    }

    /**
     * Keeps polling until poll returns null or the queue reports empty.
     */
    @Override
    public void clear() {
        while (poll() != null && !isEmpty()) ;
    }

    void setTail(Node<T> node) {
        this.tail.lazySet(node);
    }

    Node<T> swapHead(Node<T> node) {
        return head.getAndSet(node);
    }

    @Override
    public boolean isEmpty() {
        return tailNode() == headNode();
    }

    @Override
    public boolean offer(Object o) {
        // Null is rejected because poll uses null to mean the queue is empty.
        if (o == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        Node node = new Node(o);
        // The head swap happens before the link, so for a moment head has moved while the old
        // node's next is still null. poll's second branch waits through that gap.
        swapHead(node).setNext(node);
        return true;
    }

    @Override
    public T poll() {
        Node<T> n;
        T secondValue;
        T firstValue;
        Node<T> tailNode = tail();
        // Example: offer(a) links the empty node to A and sets head to A. poll then takes a, sets
        // tail to A, and tail equals head again, so the queue is empty.
        Node<T> nextNode = tailNode.getNext();
        if (nextNode != null) {
            firstValue = nextNode.takeValue();
            setTail(nextNode);
            return firstValue;
        }
        else if (tailNode != headNode()) {
            // a producer has swapped the head but not yet linked its node; wait for the link
            do {
                n = tailNode.getNext();
            } while (n == null);
            secondValue = n.takeValue();
            setTail(n);
            return secondValue;
        }
        else {
            return null;
        }
    }

    /**
     * Its AtomicReference value is the next link, and value holds the element. takeValue clears
     * the element so the spent node no longer keeps it reachable.
     */
    static final class Node<E> extends AtomicReference<Node<E>> {
        private static final long serialVersionUID = 2404266111789071508L;
        private E value;

        Node() {
        }

        Node(E e) {
            setValue(e);
        }

        public E takeValue() {
            E e = getValue();
            setValue(null);
            return e;
        }

        public E getValue() {
            return this.value;
        }

        public Node<E> getNext() {
            return (Node)get();
        }

        public void setNext(Node<E> node) {
            lazySet(node);
        }

        public void setValue(E e) {
            this.value = e;
        }
    }
}
