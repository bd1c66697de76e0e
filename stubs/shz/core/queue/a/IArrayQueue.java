// Stand-in for shz-core.
package shz.core.queue.a;

import java.util.Arrays;

/**
 * int数组队列
 */
public final class IArrayQueue {

    private int[] array = new int[8];
    private int size;

    private IArrayQueue() {
    }

    /**
     * 构建
     */
    public static IArrayQueue of() {
        return new IArrayQueue();
    }

    /**
     * 入队
     */
    public void offer(int e) {
        if (size == array.length) array = Arrays.copyOf(array, size * 2);
        array[size++] = e;
    }

    /**
     * 按入队顺序返回数组
     */
    public int[] toArray() {
        return Arrays.copyOf(array, size);
    }
}
