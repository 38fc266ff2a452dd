/*
 * Parses a message type string into an int, returning 0 when parsing fails.
 */
package find.com.findyou.findyou.message;

public class MessageType {
	
	public static int getMessageTypeValue(String type){
		int mType = 0;
		try {
			mType = Integer.valueOf(type);
		} catch (Exception e) {
		}
		return mType;
	}
}
