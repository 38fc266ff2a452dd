package find.com.findyou.findyou.config;

/**
 * 讨论信息类型
 */
public class DiscussConfig {
	/** 语音信息 */
	public static final int DISCUSS_VOICE=0;
	/** 文字信息 */
	public static final int DISCUSS_TXT=1;
}
