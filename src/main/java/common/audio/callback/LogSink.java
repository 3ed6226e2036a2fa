package common.audio.callback;

/**
 * 日志输出接口
 */
public interface LogSink {

    /**
     * 常规日志输出。
     */
    void log(String file, Object msg);

    /**
     * 警告输出。
     */
    void warn(String file, Object msg);
    /**
     * 输出错误。
     */
    void error(String file, Object msg);

    /**
     * 数据上报。
     */
    void report(String file, int errCode, int reportLevel, Object msg);
}
