/*
 * Same pattern as the plain black progress dialog but with the progress_black_smile layout and its
 * own tip view id. The constructor inflates the layout and sets the text. showProgress must show
 * before setContentView so the custom view replaces the built-in one, then makes the window 60%
 * opaque; hideProgress dismisses.
 */
package find.com.findyou.findyou.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import find.com.findyou.R;

public class ProgressBlackSmile {
	
	View view;
	ProgressDialog progress;
	Context context;
	String text;
	
	public ProgressBlackSmile(Context context,String text){
		this.context 	= context;
		this.text 		= text;
		view = LayoutInflater.from(context).inflate(R.layout.progress_black_smile, null);
        TextView tv_progress_tip = (TextView) view.findViewById(R.id.tv_progress_tip_smile);
        tv_progress_tip.setText(text);
        progress = new ProgressDialog(context);
        progress.setCanceledOnTouchOutside(false);
	}
	
	public void showProgress(){
		progress.show();
		// Setting the view before show would be overwritten when the dialog builds its default
		// content.
		progress.setContentView(view);
		// 设置窗口半透明
        Window window = progress.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.6f;
        window.setAttributes(lp);
	}
	
	public void hideProgress(){
		progress.dismiss();
	}

}
