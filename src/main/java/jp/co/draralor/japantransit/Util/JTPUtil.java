package jp.co.draralor.japantransit.Util;

public class JTPUtil {

    /**
     * String 配列がNullではなく（アドレスが無効ではなく）かつ（then）要素数が0でない（Len0でない）
     *
     * @param strings string array
     * @return result
     */
    public static boolean isNotNullAndNotLen0FollowFromStrings(String[] strings) {
        return (strings != null && strings.length > 0);
    }
}
