package com.evnelix.common.asynctask;

/**
 * Array-backed ring deque. A null slot marks empty, so null elements cannot be stored. The length
 * must stay a power of two for size() to work.
 */
public class CircularDeque<E>
{
	
	private transient E[] elements;
	private transient int head;
	private transient int tail;	
	
    /**
     * Constructs an empty circular deque with an initial capacity
     * sufficient to hold 16 elements.
     */
    @SuppressWarnings("unchecked")
	public CircularDeque() {
    	int numElements = 16;
        elements = (E[]) new Object[numElements];
    }
    
    /**
     * Constructs a deque with the specified capacity indicated by
     * {@code numElements}.
     *
     */
    @SuppressWarnings("unchecked")
	public CircularDeque(int numElements) {
    	// Requests below 8 get 8. Larger requests round up to the next power of two strictly above
    	// them: 100 becomes 128, and 16 becomes 32. If the result overflows to a negative value,
    	// it is halved back to 2^30.
    	int initialCapacity = 8;
    	if (numElements >= initialCapacity) {
            initialCapacity = numElements;
            // find the best power of two to hold elements
            // this tests the size to allocate the array in the
            // best power of two round up
            initialCapacity |= (initialCapacity >>>  1);
            initialCapacity |= (initialCapacity >>>  2);
            initialCapacity |= (initialCapacity >>>  4);
            initialCapacity |= (initialCapacity >>>  8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;

            if (initialCapacity < 0) {
            	// Too many elements, must back off
                initialCapacity >>>= 1;
            }
        }		
        elements = (E[]) new Object[initialCapacity];
	}

    private static int inc(int i, int modulus) {
        if (++i >= modulus)
        	i = 0;
        return i;
    }    
    
    @SuppressWarnings("unchecked")
	public final boolean addLast(E e) {		
	    elements[tail] = e;
	    // When tail wraps onto head the array is full, so it doubles. The copy starts at head,
	    // then the part before head, so elements are in order from index 0. Example: n = 8 and
	    // head = 3 copy 5 slots, then 3 slots, and tail becomes 8.
	    if ( (tail = inc(tail, elements.length)) == head ) {
	        // grow array if necessary
	    	assert head == tail;
	        int p = head;
	        int n = elements.length;
	        int r = n - p; // number of elements to the right of p
	        int newCapacity = n << 1;
	        if (newCapacity < 0)
	            throw new IllegalStateException("Sorry, deque too big");
	        Object[] a = new Object[newCapacity];
	        System.arraycopy(elements, p, a, 0, r);
	        System.arraycopy(elements, 0, a, r, p);
	        elements = (E[]) a;
	        head = 0;
	        tail = n;		            
	    }		
		return true;				
	}
	
    private static int dec(int i, int modulus) {
        if (--i < 0) i = modulus - 1;
        return i;
    }    
    
    /**
     * On an empty deque this returns null and leaves head unchanged.
     */
    public final E pollFirst() {
        int h = head;
        E result = elements[h];
        // Element is null if deque empty
        if (result == null)
            return null;
        // Clearing the slot keeps null as the empty marker.
        elements[h] = null;     // Must null out slot
        head = inc(h, elements.length);
        return result;
    }
 
    public final E pollLast() {
        int t = dec(tail, elements.length);
        E result = elements[t];
        if (result == null)
            return null;
        elements[t] = null;
        tail = t;
        return result;
    }   
	
    public final int size() {
        // The mask works because the length is a power of two. addLast grows the array before head
        // can equal tail with elements stored, so equal indices mean empty.
        return (tail - head) & (elements.length - 1);
    }
}
