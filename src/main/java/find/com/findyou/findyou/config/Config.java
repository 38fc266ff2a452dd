package find.com.findyou.findyou.config;

/**
 * 应用配置
 */
public class Config {
    // Bmob 应用ID(本地替代的云服务不校验它)
    public static String applicationId = "YOUR_APP_ID";
}
