/*
 * Keeps a SparseArray of values plus a separate list of every key passed to put, so values can be
 * read back in the order a comparator gives the keys instead of by ascending key. The key list is
 * sorted lazily: put marks it unsorted, and either sorted getter sorts it on first use, all under
 * this object's monitor.
 */
package ornament.collection;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 定义一个具有排序功能的稀疏数组容器，按插入的key和比较器顺序取出数据
 */
public class SortedSparseArray<E> extends SparseArray<E> {
    /**
     * Every key given to put, in insertion order until sorted; a key put twice appears twice, so
     * getSortedValues then lists its value twice.
     */
    private ArrayList<Integer> keys;
    private Comparator comparator;
    private boolean sorted = false;

    public SortedSparseArray(Comparator<Integer> comparator) {
        super();
        keys = new ArrayList<>();
        this.comparator = comparator;
    }

    /**
     * 填充数据，同时记录key
     */
    @Override
    public void put(int key, E value) {
        synchronized (this) {
            super.put(key, value);
            keys.add(key);
            sorted = false;
        }
    }

    @Override
    public E get(int key){
        synchronized (this){
            return super.get(key);
        }
    }

    /**
     * 按排序后的位置获取数据
     */
    public E getSortedValue(int position) {
        synchronized (this) {
            // With a null comparator the keys stay in insertion order.
            if (!sorted && comparator != null) {
                Collections.sort(keys, comparator);
                sorted = true;
            }
            // A position outside 0 to size minus 1 makes keys.get throw, and null is returned
            // instead.
            try {
                return super.get(keys.get(position));
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 获取排序后的数据集
     */
    public List<E> getSortedValues() {
        synchronized (this) {
            if (!sorted && comparator != null) {
                Collections.sort(keys, comparator);
                sorted = true;
            }
            List<E> dataList = new ArrayList<>();
            if (keys != null) {
                for (int key : keys) {
                    // Keys whose value is null in the array are skipped, so the result can be
                    // shorter than keys.
                    if (super.get(key) != null) {
                        dataList.add(super.get(key));
                    }
                }
            }
            return dataList;
        }
    }

    @Override
    public void clear(){
        synchronized (this){
            keys.clear();
            super.clear();
        }
    }

    @Override
    public SparseArray<E> clone() {
        SortedSparseArray<E> clone = (SortedSparseArray<E>) super.clone();
        // super.clone copies field references, so the key list is replaced with its own copy while
        // the comparator stays shared.
        clone.keys = new ArrayList<>(keys);
        return clone;
    }
}
