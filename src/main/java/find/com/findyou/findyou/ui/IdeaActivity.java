package find.com.findyou.findyou.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import find.com.findyou.R;
import find.com.findyou.findyou.view.CenterToast;

/**
 * Feedback screen with a text box and a send button.
 */
public class IdeaActivity extends ActivityBase {
	private Button btn_sendidea;
	private EditText et_idea;
	private static String targetId = "f13ab87210";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		initTopBarForLeft("意见反馈");
		btn_sendidea = (Button) findViewById(R.id.btn_sendidea);
		et_idea = (EditText) findViewById(R.id.et_idea);
		btn_sendidea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String idea = et_idea.getText().toString();
				// Null or empty text only shows a centered prompt; there is no branch for
				// non-empty text.
				if (TextUtils.isEmpty(idea)) {
					CenterToast.centerToast(IdeaActivity.this, "还是说点什么吧");
				}
			}
		});

	}
}
