/*
 * Wraps one public text string, assigned through the constructor.
 */
package find.com.findyou.findyou.bean;

/**
 * 表情对像
 */
public class FaceText {
	public String text;
	public FaceText(String text){
		this.text=text;
	}
}
