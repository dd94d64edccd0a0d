package pi;

/**
 * Variant - 多态变量
 */
public final class Var extends IRefObject
{
    // type id runtime varify type when call getXxx or setXxx
    public static final int TypeNull     = 0; ///< 类型: null; static_cast: null
    /**
     * Java picks a create overload by static type: create(5) gives TypeI32, create(5L) TypeI64,
     * create(5f) TypeF32, create(5.0) TypeF64. create(null) does not compile, as several reference
     * overloads match; use create() for TypeNull.
     */
    public static final int TypeBoolean  = 1; ///< 类型: 布尔类型; static_cast: boolean
    public static final int TypeI32      = 2; ///< 类型: 32位整型; static_cast: int
    public static final int TypeI64      = 3; ///< 类型: 64位整型; static_cast: long
    public static final int TypeF32      = 4; ///< 类型: 32位浮点型; static_cast: float
    public static final int TypeF64      = 5; ///< 类型: 64位浮点型; static_cast: double
    /**
     * Pointer and object values both come back on the Java side as IRefObject.
     */
    public static final int TypePointer  = 6; ///< 类型: 指针; static_cast: IRefObject
    public static final int TypeObject   = 7; ///< 类型: 对象; static_cast: IRefObject
    public static final int TypeString   = 8; ///< 类型: 字符串; static_cast: String
    public static final int TypeArray    = 9; ///<类型: 数组; static_cast: IArray
    /**
     * Each getter but getBoolean takes a default value; getBoolean has none.
     */
    public static final int TypeTable    = 10; ///<类型: 表; static_cast: ITable

    /**
     * 构造方法
     * @param native_ptr 原生指针 [in]
     */
    public Var(long native_ptr)
    {
        // Only the pointer is held here; the value and its type id live on the native side.
        super(native_ptr);
    }

    /**
     * 创建Null类型变量
     */
    public native static Var create();

    /**
     * 创建布尔类型变量
     */
    public native static Var create(boolean value);

    /**
     * 创建32位整型变量
     */
    public native static Var create(int value);

    /**
     * 创建64位整型变量
     */
    public native static Var create(long value);

    /**
     * 创建32位浮点型变量
     */
    public native static Var create(float value);

    /**
     * 创建64位浮点型变量
     */
    public native static Var create(double value);

    /**
     * 创建字符串变量
     */
    public native static Var create(String value);

    /**
     * 创建引用计数对象变量
     */
    public native static Var create(IRefObject value);

    /**
     * 创建数组变量
     */
    public native static Var create(IArray value);

    /**
     * 创建表变量
     */
    public native static Var create(ITable value);

    /**
     * 判断是否是null类型
     * @return true-null类型，false-非null类型
     */
    public native boolean isNull();

    /**
     * 获取布尔类型值
     * @return 布尔类型值
     */
    public native boolean getBoolean();

    /**
     * 获取32位整型值
     * @param default_value 缺省值 [in]
     * @return 32位整型值
     */
    public native int getI32(int default_value);

    /**
     * 获取64位整型值
     * @param default_value 缺省值 [in]
     * @return 64位整型值
     */
    public native long getI64(long default_value);

    /**
     * 获取32位浮点型值
     * @param default_value 缺省值 [in]
     * @return 32位浮点型值
     */
    public native float getF32(float default_value);

    /**
     * 获取64位浮点型值
     * @param default_value 缺省值 [in]
     * @return 64位浮点型值
     */
    public native double getF64(double default_value);

    /**
     * 获取字符串值
     * @param default_value 缺省值 [in]
     * @return 字符串值
     */
    public native String getString(String default_value);

    /**
     * 获取对象
     * @param default_value 缺省值 [in]
     * @return 对象
     */
    public native IRefObject getObject(IRefObject default_value);

    /**
     * 获取数组
     * @param default_value 缺省值 [in]
     * @return 数组
     */
    public native IArray getArray(IArray default_value);

    /**
     * 获取表
     * @param default_value 缺省值 [in]
     * @return 表
     */
    public native ITable getTable(ITable default_value);

    /**
     * 设置布尔类型值
     * @param value 值 [in]
     */
    public native void setBoolean(boolean value);

    /**
     * 设置32位整型值
     * @param value 值 [in]
     */
    public native void setI32(int value);

    /**
     * 设置64位整型值
     * @param value 值 [in]
     */
    public native void setI64(long value);

    /**
     * 设置32位浮点型值
     * @param value 值 [in]
     */
    public native void setF32(float value);

    /**
     * 设置64位浮点型值
     * @param value 值 [in]
     */
    public native void setF64(double value);

    /**
     * 设置字符串值
     * @param value 值 [in]
     */
    public native void setString(String value);

    /**
     * 设置对象
     * @param value 值 [in]
     */
    public native void setObject(IRefObject value);

    /**
     * 设置数组
     * @param value 值 [in]
     */
    public native void setArray(IArray value);

    /**
     * 设置表
     * @param value 值 [in]
     */
    public native void setTable(ITable value);
}
