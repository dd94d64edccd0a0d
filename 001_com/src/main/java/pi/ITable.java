package pi;

/**
 * Table - 表
 */
public final class ITable extends IRefObject
{
    /**
     * 构造方法
     * @param native_ptr 原生指针 [in]
     */
    public ITable(long native_ptr)
    {
        // Public, unlike the IArray constructor, so any code can wrap an existing native pointer.
        super(native_ptr);
    }

    /**
     * 创建
     * @return Table
     */
    public native static ITable create();

    // element operation methods

    /**
     * 判断key是否存在
     * @param key 键 [in]
     * @return 是否存在
     */
    public native boolean has(String key);

    /**
     * 获取元素（null类型）
     * @param key 键 [in]
     * @return 元素是否为null
     */
    public native boolean isNull(String key);

    /**
     * 获取元素（boolean类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native boolean getBoolean(String key, boolean default_value);

    /**
     * 获取元素（int32类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native int getI32(String key, int default_value);

    /**
     * 获取元素（int64类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native long getI64(String key, long default_value);

    /**
     * 获取元素（float类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native float getF32(String key, float default_value);

    /**
     * 获取元素（double类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native double getF64(String key, double default_value);

    /**
     * 获取元素（Object类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native IRefObject getObject(String key, IRefObject default_value);

    /**
     * 获取元素（String类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native String getString(String key, String default_value);

    /**
     * 获取元素（Array类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native IArray getArray(String key, IArray default_value);

    /**
     * 获取元素（Table类型）
     * @param key 键 [in]
     * @return 元素
     */
    public native ITable getTable(String key, ITable default_value);

    /**
     * 获取元素的类型
     * @param key 键 [in]
     * @return 类型
     */
    public native int getType(String key);

    /**
     * 设置元素
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void set(String key, Var value);

    /**
     * 设置元素（null类型）
     * @param key 键 [in]
     */
    public native void setNull(String key);

    /**
     * 设置元素（boolean类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setBoolean(String key, boolean value);

    /**
     * 设置元素（int32类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setI32(String key, int value);

    /**
     * 设置元素（int64类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setI64(String key, long value);

    /**
     * 设置元素（float类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setF32(String key, float value);

    /**
     * 设置元素（double类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setF64(String key, double value);

    /**
     * 设置元素（String类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setString(String key, String value);

    /**
     * 设置元素（Object类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setObject(String key, IRefObject value);

    /**
     * 设置元素（Array类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setArray(String key, IArray value);

    /**
     * 设置元素（Table类型）
     * @param key   键 [in]
     * @param value 值 [in]
     */
    public native void setTable(String key, ITable value);

    /**
     * 删除元素
     * @param key 键 [in]
     */
    public native void remove(String key);

    /**
     * 获取Table的大小
     * @return 大小
     */
    public native int size();

    /**
     * 获取Table的迭代器
     * @return Table的迭代器
     */
    public native ITableIterator iterator();
}
