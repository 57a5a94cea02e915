package base.utils;

/** The device's network address. */
public class IpUtils {
    public static String getIpAddress() {
        return NetworkUtils.getIpAddress();
    }
}
