/*
 * Shows the text passed in the "content" extra on a full screen and closes when the text or the
 * layout around it is tapped. Every close goes through finish, which plays the exit animation.
 */
package find.com.findyou.findyou.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import find.com.findyou.R;

public class BigTextActivity extends Activity {

	private TextView tv_big_text;
	private RelativeLayout bt_rl;
	private String str = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigtext);
		// getStringExtra gives null when the extra is missing, so the check below keeps the
		// layout's own text in that case.
		str = getIntent().getStringExtra("content");
		bt_rl = (RelativeLayout) findViewById(R.id.bt_rl);
		tv_big_text = (TextView) findViewById(R.id.tv_big_text);
		if (str != null) {
			tv_big_text.setText(str);
		}
		tv_big_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// This runs after super.finish so the same animation replaces the default transition for
		// both the incoming and the outgoing activity.
		overridePendingTransition(R.anim.activity_bigtext_out, R.anim.activity_bigtext_out);
	}
}
