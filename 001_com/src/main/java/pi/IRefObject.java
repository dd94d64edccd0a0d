package pi;

/**
 * RefObject - 引用计数对象
 */
public class IRefObject
{
    /**
     * 构造方法
     * @param native_ptr 原生指针 [in]
     */
    public IRefObject(long native_ptr)
    {
        // Stores the pointer as given; 0 is not checked.
        mNativePtr = native_ptr;
    }

    /**
     * 获取句柄
     * @return 句柄
     */
    private synchronized long getNativePtr()
    {
        // Synchronized like release and retain, so on one object a read never interleaves with
        // those calls.
        return mNativePtr;
    }

    /**
     * 销毁原生指针
     * @param hNativePtr 原生指针 [in]
     */
    private static native void freeNativePtr(long hNativePtr);

    /**
     * 销毁
     */
    @Override
    public native void finalize();

    /**
     * 释放引用计数
     */
    public synchronized native void release();

    /**
     * 增加引用计数
     */
    public synchronized native void retain();

    /**
     * 原生指针
     */
    private long mNativePtr;
}
