/*
 * Formats log text in Java and passes each finished line, with its source file, line number, level
 * and an optional tag or channel, to the native printMessage. The other native methods set up and
 * tear down the server or client side, the log module, its level filter and its backends.
 * printTag, print and printSeq differ only in how they build the body and which filter they pass.
 */
package pi;

import java.util.IllegalFormatException;
import java.util.MissingFormatArgumentException;

/**
 * Log类，负责初始化日志系统，提供打印日志的接口
 */
public class Log
{
    //! 日志级别
    public static final int DISABLED = 0; ///< 不打印日志
    /**
     * Levels rise in steps of ten from DISABLED to VERBOSE, so a larger number marks a more
     * detailed level.
     */
    public static final int ERROR = 10; ///<  错误级别的日志
    public static final int WARNING = 20;  ///< 警告级别的日志
    public static final int SYSTEM = 30;  ///<  系统级别的日志
    public static final int INFO = 40; ///<  信息级别的日志
    public static final int DEBUG = 50;  ///<  调试级别的日志
    public static final int VERBOSE = 60; ///< 打印所有日志

    //! 选择log的分类打印方式
    public static void printTag(String file, int line, int level, String tag, String format, Object... vlist)
    {
        try{
            // A bad format string or too few arguments throws a subclass of
            // IllegalFormatException, such as "%d" given "x". It is caught below, its stack trace
            // is printed and nothing is logged.
            String body = String.format(format, vlist);
            printMessage(file, line, level, tag, body);
        }catch (IllegalFormatException ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * 常用的log打印方式
     */
    public static void print(String file, int line, int level, String format, Object... vlist){
        try
        {
            String body = String.format(format, vlist);
            // The filter is null here, so the message goes out without a tag.
            printMessage(file, line, level, null, body);
        }catch (IllegalFormatException ex)
        {
            ex.printStackTrace();
        }
    }

    public static void printSeq(String file, int line, int level, String channel, String seq, String message)
    {
        try
        {
            // The body is joined by concatenation, so the message is never read as a format
            // string. For example, seq "7" and message "ok" give "[seq:7]ok".
            String body = "[seq:" + seq + "]" + message;
            printMessage(file, line, level, channel, body);
        }catch (MissingFormatArgumentException ex)
        {
            ex.printStackTrace();
        }
    }

    public native static String getVersion();

    //! server client 初始化接口和析构接口
    public native static boolean initServer(ITable itable_config);
    public native static boolean initClient(int client, long platform);
    public native static void deinitServer();
    public native static void deinitClient();

    /**
     * 初始化日志系统
     * @param pConfig 配置列表
     */
    public native static boolean initLogMod(ITable pConfig, int flush_level, int log_mode);

    //! 反初始化日志系统
    public native static boolean deInitLogMod();

    //! 设置日志过滤等级
    public native static void setLevel(int level);

    //! 注册liblog的backend
    public native static boolean registerLogBackend(String filter, ITable backend);

    //! 取消掉liblog backend
    public native static boolean unRegisterLogBackend(String filter);

    //! 打印日志
    public native static void printMessage(String file, int line, int level, String filter, String message);
}
