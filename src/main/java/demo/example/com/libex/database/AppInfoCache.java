package demo.example.com.libex.database;

/**
 * The name and icon a user gave an app (or one clone of it), as stored by LibDBManager.
 */
public class AppInfoCache {
    public String appName;
    public String iconPath;
}
