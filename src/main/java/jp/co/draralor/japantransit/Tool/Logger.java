/*
 * Logging entry points under one project tag: static info and debug methods that take a message,
 * optionally with a tag, as a string or an int.
 */
package jp.co.draralor.japantransit.Tool;

public class Logger {
    private static final String TAG = "JTPA"; //どのプロジェクトか

    public Logger() {

    }

    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void d(String message) {
    }

    public static void d(int message) {
    }

    public static void d(String tag, String message) {
    }

    public static void d(String tag, int message) {
    }

}
