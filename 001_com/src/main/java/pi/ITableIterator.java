package pi;

/**
 * TableIterator - 表元素迭代对象
 */
public final class ITableIterator extends IRefObject
{
    /**
     * 构造方法
     * @param native_ptr 原生指针 [in]
     */
    public ITableIterator(long native_ptr)
    {
        // The native pointer is handed to IRefObject; this class keeps no Java-side state of its
        // own.
        super(native_ptr);
    }

    /**
     * 判断迭代是否结束
     * @return true-已结束，false-未结束
     */
    public native boolean end();

    /**
     * 移动到下一个元素
     * @return 是否移动成功
     */
    public native boolean moveNext();

    /**
     * 获取当前元素的key
     * @return 键
     */
    public native String key();
}
