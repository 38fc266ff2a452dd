/*
 * Wraps a ProgressDialog showing the progress_black layout with the caller's tip text, which
 * touching outside cannot close. The layout is inflated once in the constructor. showProgress
 * shows the dialog, swaps in that view and makes the window 60% opaque; hideProgress dismisses it.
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

public class ProgressBlack {
	
	View view;
	ProgressDialog progress;
	Context context;
	String text;
	
	public ProgressBlack(Context context,String text){
		this.context 	= context;
		this.text 		= text;
		view = LayoutInflater.from(context).inflate(R.layout.progress_black, null);
        TextView tv_progress_tip = (TextView) view.findViewById(R.id.tv_progress_tip);
        tv_progress_tip.setText(text);
        
        progress = new ProgressDialog(context);
        progress.setCanceledOnTouchOutside(false);
	}
	
	public void showProgress(){
		progress.show();
		// Applied after show because ProgressDialog builds its own content when first shown, which
		// would replace a view set earlier.
		progress.setContentView(view);
		// 设置窗口半透明
        Window window = progress.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Alpha applies to the whole window, text included, not only its background.
        lp.alpha = 0.6f;
        window.setAttributes(lp);
	}
	
	public void hideProgress(){
		progress.dismiss();
	}

}
