package pi;

/**
 * Array - 数组
 */
public final class IArray extends IRefObject
{
    /**
     * 构造方法
     * @param native_ptr 原生指针 [in]
     */
    protected IArray(long native_ptr)
    {
        // Protected, so code outside package pi gets arrays only through create() or the native
        // methods here.
        super(native_ptr);
    }

    /**
     * 创建
     * @return 数组
     */
    public native static IArray create();

    // element operation methods

    /**
     * 获取元素（null类型）
     * @param index 索引 [in]
     * @return 元素是否为null
     */
    public native boolean isNull(int index);

    /**
     * 获取元素（boolean类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native boolean getBoolean(int index, boolean default_value);

    /**
     * 获取元素（int32类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native int getI32(int index, int default_value);

    /**
     * 获取元素（int64类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native long getI64(int index, long default_value);

    /**
     * 获取元素（float类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native float getF32(int index, float default_value);

    /**
     * 获取元素（double类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native double getF64(int index, double default_value);

    /**
     * 获取元素（Object类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native IRefObject getObject(int index, IRefObject default_value);

    /**
     * 获取元素（String类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native String getString(int index, String default_value);

    /**
     * 获取元素（Array类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native IArray getArray(int index, IArray default_value);

    /**
     * 获取元素（Table类型）
     * @param index         索引 [in]
     * @param default_value 缺省值 [in]
     * @return 元素
     */
    public native ITable getTable(int index, ITable default_value);

    /**
     * 获取元素的类型
     * @param index 索引 [in]
     * @return 类型
     */
    public native int getType(int index);

    /**
     * 设置元素
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void set(int index, Var value);

    /**
     * 设置元素（null类型）
     * @param index 索引 [in]
     */
    public native void setNull(int index);

    /**
     * 设置元素（boolean类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setBoolean(int index, boolean value);

    /**
     * 设置元素（int32类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setI32(int index, int value);

    /**
     * 设置元素（int64类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setI64(int index, long value);

    /**
     * 设置元素（float类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setF32(int index, float value);

    /**
     * 设置元素（double类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setF64(int index, double value);

    /**
     * 设置元素（String类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setString(int index, String value);

    /**
     * 设置元素（Object类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setObject(int index, IRefObject value);

    /**
     * 设置元素（Array类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setArray(int index, IArray value);

    /**
     * 设置元素（Table类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void setTable(int index, ITable value);

    /**
     * 插入元素
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insert(int index, Var value);

    /**
     * 插入元素（null类型）
     * @param index 索引 [in]
     */
    public native void insertNull(int index);

    /**
     * 插入元素（boolean类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertBoolean(int index, boolean value);

    /**
     * 插入元素（int32类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertI32(int index, int value);

    /**
     * 插入元素（int64类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertI64(int index, long value);

    /**
     * 插入元素（float类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertF32(int index, float value);

    /**
     * 插入元素（double类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertF64(int index, double value);

    /**
     * 插入元素（String类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertString(int index, String value);

    /**
     * 插入元素（Object类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertObject(int index, IRefObject value);

    /**
     * 插入元素（Array类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertArray(int index, IArray value);

    /**
     * 插入元素（Table类型）
     * @param index 索引 [in]
     * @param value 值 [in]
     */
    public native void insertTable(int index, ITable value);

    /**
     * 删除元素
     * @param index 索引 [in]
     */
    public native void remove(int index);

    /**
     * 数组末尾插入元素
     * @param value 值 [in]
     */
    public native void push(Var value);

    /**
     * 数组末尾插入元素（null类型）
     */
    public native void pushNull();

    /**
     * 数组末尾插入元素（boolean类型）
     * @param value 值 [in]
     */
    public native void pushBoolean(boolean value);

    /**
     * 数组末尾插入元素（int32类型）
     * @param value 值 [in]
     */
    public native void pushI32(int value);

    /**
     * 数组末尾插入元素（int64类型）
     * @param value 值 [in]
     */
    public native void pushI64(long value);

    /**
     * 数组末尾插入元素（float类型）
     * @param value 值 [in]
     */
    public native void pushF32(float value);

    /**
     * 数组末尾插入元素（double类型）
     * @param value 值 [in]
     */
    public native void pushF64(double value);

    /**
     * 数组末尾插入元素（String类型）
     * @param value 值 [in]
     */
    public native void pushString(String value);

    /**
     * 数组末尾插入元素（Object类型）
     * @param value 值 [in]
     */
    public native void pushObject(IRefObject value);

    /**
     * 数组末尾插入元素（Array类型）
     * @param value 值 [in]
     */
    public native void pushArray(IArray value);

    /**
     * 数组末尾插入元素（Table类型）
     * @param value 值 [in]
     */
    public native void pushTable(ITable value);

    /**
     * 删除数组末尾元素
     */
    public native void pop();

    /**
     * 删除并返回数组末尾元素（null类型）
     */
    public native boolean popNull();

    /**
     * 删除并返回数组末尾元素（boolean类型）
     */
    public native boolean popBoolean();

    /**
     * 删除并返回数组末尾元素（int32类型）
     */
    public native int popI32();

    /**
     * 删除并返回数组末尾元素（int64类型）
     */
    public native long popI64();

    /**
     * 删除并返回数组末尾元素（float类型）
     */
    public native float popF32();

    /**
     * 删除并返回数组末尾元素（double类型）
     */
    public native double popF64();

    /**
     * 删除并返回数组末尾元素（String类型）
     */
    public native String popString();

    /**
     * 删除并返回数组末尾元素（Object类型）
     */
    public native IRefObject popObject();

    /**
     * 删除并返回数组末尾元素（Array类型）
     */
    public native IArray popArray();

    /**
     * 删除并返回数组末尾元素（Table类型）
     */
    public native ITable popTable();

    /**
     * 获取数组的大小
     * @return 大小
     */
    public native int size();
}
