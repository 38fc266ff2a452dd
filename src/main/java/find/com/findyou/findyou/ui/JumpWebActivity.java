/*
 * Adds nothing to MWeb; all behavior comes from that superclass.
 */
package find.com.findyou.findyou.ui;

import com.facebook.mu.MWeb;

public class JumpWebActivity extends MWeb {

}
