/*
 * Sets up native log reporting and relays its result to one registered listener on the thread that
 * called init. init creates the Handler first and then calls the native initialiser.
 * pushCallerMessage posts a message onto that Handler, and dispatchCallerMessage runs there and
 * calls the listener's success or failure method. getLogcatContent separately captures the current
 * logcat buffer as one string.
 */
package pi;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 日志反馈类
 */
public class LogReport
{

    //! 报告平台
    public static final int PLATFORM_IPAD_HTML5 = 0;
    public static final int PLATFORM_PC_FLASH = 1;
    public static final int PLATFORM_ANDROID_PHONE_APP = 2;
    public static final int PLATFORM_IPAD_APP = 3;
    public static final int PLATFORM_IPHONE_APP = 4;
    public static final int PLATFORM_ANDROID_PAD_APP = 5;
    public static final int PLATFORM_PC_QQLIVE = 6;
    public static final int PLATFORM_IPHONE_NEWS = 7;

    //! 报告结果Message
    public static final int MSG_REPORT_SUCCESS = 1;
    public static final int MSG_REPORT_FAILED = 2;

    //! 报告内容字段
    public static final String APP_VERSION = "app_version";
    public static final String PLATFORM = "platform";
    public static final String MAIL_ADRESS = "mail_adress";
    public static final String QQ = "qq";
    public static final String DEVICE_ID = "deviceid";

    //! 报告机制配置字段
    public static final String CONFIG_LOG_DIR = "log_directory";
    public static final String CONFIG_CACHE_DIR = "cache_directory";

    //! 报告是否成功的回调接口
    public interface IListener
    {
        void onReportSuccess();
        void onReportFailed();
    }

    /**
     * 初始化反馈机制
     */
    public static boolean init(ITable itable_config)
    {
        // The Handler must exist before anything is posted. new Handler() binds to the calling
        // thread's Looper, so init must run on a thread that has one. Calling pushCallerMessage
        // before init finds mMsgHandler still null.
        mMsgHandler = new Handler();
        return initNative(itable_config);
    }
    public native static boolean initNative(ITable itable_config);

    /**
     * report log
     */
    public native static void report();

    /**
     * deinitialize the report mechanism
     */
    public native static void deinit();

    /**
     * Set user data
     */
    public native static void setUserData(ITable itable_user_data);

    public static String getLogcatContent()
    {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        try {
            // With -d, logcat dumps its buffer and exits, so the read loop below ends at end of
            // stream instead of blocking.
            process = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    4096);
            String line;
            String lineSep = System.getProperty("line.separator");

            // Each line gets the platform line separator appended. Any exception returns null
            // instead of partial text, and the finally block destroys the process in both cases.
            while ((line = br.readLine()) != null)
            {
                sb.append(line);
                sb.append(lineSep);
            }

            return sb.toString();
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            if (process != null)
                process.destroy();
        }
    }

    /**
     * 设置回调
     * @param listener 回调对象
     */
    public synchronized static void setListener(IListener listener)
    {
        mListener = listener;
    }

    private static synchronized void dispatchCallerMessage(int msg, Var arg1, Var arg2)
    {
        // MSG_REPORT_SUCCESS calls onReportSuccess. MSG_REPORT_FAILED and any other code, such as
        // 3, fall through to onReportFailed.
        switch (msg)
        {
            case MSG_REPORT_SUCCESS:
                // With no listener set, the result is dropped. Because this method and setListener
                // are both synchronized, a listener swap waits until dispatch finishes.
                if (mListener != null)
                    mListener.onReportSuccess();
                break;
            case MSG_REPORT_FAILED:
            default:
                if (mListener != null)
                    mListener.onReportFailed();
                break;
        }
    }

    // post caller message to the handler created in init
    private static void pushCallerMessage(final int msg, final Var arg1, final Var arg2)
    {
        // dispatchCallerMessage runs later on the Handler's thread, not on the caller's thread.
        mMsgHandler.post(new Runnable()
        {
            public void run()
            {
                dispatchCallerMessage(msg, arg1, arg2);
            }
        });
    }

    private static Handler mMsgHandler;
    private static IListener mListener = null;
}
