package com.melvolin;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * 对象池
 *
 *
 * @param <E>
 */
public class Pool<E> implements Queue<E>,Counter{

    /**
     * Every element must implement Counter, because add, toBytes, getLength and getSize cast to
     * it. Any other type fails with ClassCastException.
     */
    private static final String TAG = "Pool";
    private ArrayList<E> data=null;

    /**
     * Capacity<br>
     * the default size is 0x1001.
     */
    private long capacity;

    /**
     * Construction
     */
    public Pool() {
        // The capacity limits the summed getSize() of the elements, not how many elements there
        // are. The default 0x1001 is 4097.
        this.capacity=0x1001;
        data=new ArrayList<E>();
    }
    public Pool(Collection<? extends E> collection) {
        this.capacity=0x1001;
        data=new ArrayList<E>(collection);
    }
    /**
     * @param collection
     * @return
     * @see java.util.ArrayList#addAll(java.util.Collection)
     */
    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Each element goes through add, so the capacity holds here too.
        boolean changed=false;
        for (E object : collection) changed|=add(object);
        return changed;
    }
    /**
     *
     * @see java.util.ArrayList#clear()
     */
    @Override
    public void clear() {
        data.clear();
    }
    /**
     * @param object
     * @return
     * @see java.util.ArrayList#contains(java.lang.Object)
     */
    @Override
    public boolean contains(Object object) {
        return data.contains(object);
    }
    /**
     * @param collection
     * @return
     * @see java.util.ArrayList#containsAll(java.util.Collection)
     */
    @Override
    public boolean containsAll(Collection<?> collection) {
        return data.containsAll(collection);
    }
    /**
     * @return
     * @see java.util.ArrayList#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }
    /**
     * true compare the current array to the capacity.<br>
     * false over the capacity
     * @return
     */
    public boolean isFull() {
        // Estimates the total size after one more element of average size. For example, 300 bytes
        // in 3 elements gives 300*4/3=400, and 400<4097 is true. An empty pool has room, so its
        // divisor is taken as 1.
        return getSize()*(data.size()+1)/Math.max(data.size(),1)<capacity;
    }
    /**
     * @return
     * @see java.util.ArrayList#iterator()
     */
    @Override
    public Iterator<E> iterator() {
        return data.iterator();
    }

    /**
     * @param object
     * @return
     * @see java.util.ArrayList#remove(java.lang.Object)
     */
    @Override
    public boolean remove(Object object) {
        return data.remove(object);
    }
    /**
     * @param collection
     * @return
     * @see java.util.ArrayList#removeAll(java.util.Collection)
     */
    @Override
    public boolean removeAll(Collection<?> collection) {
        return data.removeAll(collection);
    }
    /**
     * @param collection
     * @return
     * @see java.util.ArrayList#retainAll(java.util.Collection)
     */
    @Override
    public boolean retainAll(Collection<?> collection) {
        return data.retainAll(collection);
    }
    /**
     * number of data
     * @return
     * @see java.util.ArrayList#size()
     */
    @Override
    public int size() {
        return data.size();
    }

    public E get(int index){
        // An index past the end yields null. A negative index still reaches ArrayList.get and
        // throws.
        if(index>size()-1) return null;
        return data.get(index);
    }
    /**
     * @return
     * @see java.util.ArrayList#toArray()
     */
    @Override
    public Object[] toArray() {
        return data.toArray();
    }

    /**
     * @param array
     * @return
     * @see java.util.ArrayList#toArray(T[])
     */
    @Override
    public <T> T[] toArray(T[] array) {
        return data.toArray(array);
    }
    /**
     * please check object implements to {@link Counter}.<br>
     * true succeed<br>
     * false fail add to the object
     * @param object
     * @return
     * @throws IllegalStateException No space is currently available
     * @throws NullPointerException
     * @see java.util.Queue#add(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean add(E object) throws IllegalStateException {
        boolean state=false;
        // The cast runs before the null check. A null is not added and returns false, and a
        // non-Counter throws.
        Counter temp=(Counter)object;
        try {
            if(object!=null)
                if(getSize()+temp.getSize()>capacity){
                    throw new IllegalStateException("No space is currently available");
                }else{
                    state=data.add(object);
                }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * as add method
     * please check object implements to Counter.<br>
     * true succeed,<br>
     * false fail add to the object
     * @param object
     * @return
     * @see java.util.Queue#offer(java.lang.Object)
     */
    @Override
    public boolean offer(E object) {
        // Without room add throws IllegalStateException, and offer returns false instead.
        try {
            return add(object);
        } catch (IllegalStateException e) {
            return false;
        }
    }
    /**
     * Retrieves and removes the head of this queue.
     * This method differs from {@link #poll poll} only in that it throws an
     * exception if this queue is empty.
     * @throws NoSuchElementException No element exists
     * @return the element on the first<br>
     * @see java.util.Queue#remove()
     */
    @Override
    public E remove() throws NoSuchElementException {
        Log.i(TAG,"remove");
        if(data.size()==0)throw new NoSuchElementException("No element exists");
        // Removing index 0 of an ArrayList shifts every remaining element.
        return data.remove(0);
    }
    /**
     *
     * return the element on the first and remove it
     * @return null No element exists
     * @see java.util.Queue#poll()
     */
    @Override
    public E poll() {
        if(data.size()==0) return null;
        return data.remove(0);
    }
    /**
     * @return
     * @throws NoSuchElementException No element exists
     * @see java.util.Queue#element()
     */
    @Override
    public E element() throws NoSuchElementException {
        if(data.size()==0)throw new NoSuchElementException("No element exists");
        return data.get(0);
    }
    /**
     *  return the element on the first
     * @return null No element exists
     * @see java.util.Queue#peek()
     */
    @Override
    public E peek() {
        if(data.size()==0) return null;
        return data.get(0);
    }

    /**
     * @return capacity The capacity of this buffer.
     */
    public long getCapacity() {
        return capacity;
    }
    /**
     * @param capacity the capacity to set
     */
    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }
    /**
     *
     * @return
     * @see com.melvolin.Counter#toBytes()
     */
    @SuppressWarnings("static-access")
    @Override
    public byte[] toBytes() {
        Log.i(TAG,"toBytes"+getLength());
        // The buffer is sized by the summed getLength(), and elements are copied in queue order.
        // Each element's toBytes() must return at least its getLength() bytes. n starts at -1
        // because it is incremented before each store.
        byte[] t=new byte[getLength()];
        int n=-1;
        for (int i = 0; i < data.size(); i++) {
            Counter tc=(Counter) data.get(i);
            byte[] array= tc.toBytes();
            for (int j = 0; j < tc.getLength(); j++) {
                n++;
                t[n]=array[j];
            }
        }
        return t;
    }
    /**
     * length=count-offset
     * @return
     * @see com.melvolin.Counter#getLength()
     */
    @SuppressWarnings("static-access")
    @Override
    public int getLength() {
        // This sums getLength(), while add and isFull measure getSize(). The two totals can
        // differ.
        int length=0;
        for (int i = 0; i < data.size(); i++) {
            Counter tc=(Counter) data.get(i);
            length+=tc.getLength();
        }
        return length;
    }
    /**
     * @return
     * @see com.melvolin.Counter#getSize()
     */
    @SuppressWarnings("static-access")
    @Override
    public int getSize() {
        int size=0;
        try {
        // A null element ends the sum early through the caught NullPointerException. The partial
        // total is then returned.
        if(!data.isEmpty())
            for (int i = 0; i < data.size(); i++) {
                Counter tmp=(Counter) data.get(i);
                size+=tmp.getSize();
            }
        } catch (IndexOutOfBoundsException e) {
        } catch (NullPointerException e1){

        }
        return size;
    }
    @SuppressWarnings("unchecked")
    @Override
    public Pool<E> clone() {
        Pool<E> temp = null;
        try {
            // The clone gets its own list holding the same elements, so adds and removes on
            // one pool leave the other alone.
            temp = (Pool<E>) super.clone();
            temp.data=new ArrayList<E>(data);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return temp;
    }


}
