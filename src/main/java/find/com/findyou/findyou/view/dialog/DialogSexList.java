/*
 * Lets the user pick one of four gender options from an animated list dialog. The chosen label
 * goes into the given TextView, and the matching value is saved on the current Bmob user.
 * showDialogSex builds a new dialog on each call and keeps it in a field for onClick to dismiss.
 * onClick writes the label, and updateInfo then sends the change, keeping a progress indicator up
 * until the server answers with success or failure, each shown as a centered toast.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.view.CenterToast;
import find.com.findyou.findyou.view.ProgressBlackSmile;

/**
 * AlertDialog切换性别列表
 */
public class DialogSexList implements View.OnClickListener {
    private Context context;
    private TextView textview;
    /**
     * This field is replaced on every showDialogSex call. onClick dismisses whichever dialog was
     * shown last, so a click can only come after showDialogSex.
     */
    private Dialog dialog;

    public DialogSexList(Context context, TextView textview) {
        this.context = context;
        this.textview = textview;
    }

    public void showDialogSex() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_sex, null);
        Button btn_dialog_sex_man = (Button) view.findViewById(R.id.btn_dialog_sex_man);
        btn_dialog_sex_man.setOnClickListener(this);
        Button btn_dialog_sex_xman = (Button) view.findViewById(R.id.btn_dialog_sex_xman);
        btn_dialog_sex_xman.setOnClickListener(this);
        Button btn_dialog_sex_woman = (Button) view.findViewById(R.id.btn_dialog_sex_woman);
        btn_dialog_sex_woman.setOnClickListener(this);
        Button btn_dialog_sex_xwoman = (Button) view.findViewById(R.id.btn_dialog_sex_xwoman);
        btn_dialog_sex_xwoman.setOnClickListener(this);
        dialog = new AlertDialog.Builder(context).create();
        ViewUtils.setDialogAnimation(dialog);
        dialog.show();
        // The view is set after show because AlertDialog installs its own layout when it is first
        // shown, and that layout would replace a view set earlier.
        dialog.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Each button sets the resource label at once and sends a fixed value for that choice. A
        // click from any other view changes nothing and only closes the dialog.
        switch (v.getId()) {
            case R.id.btn_dialog_sex_man:
                textview.setText(R.string.dialog_list_sex_man);
                updateInfo("男");
                break;
            case R.id.btn_dialog_sex_xman:
                textview.setText(R.string.dialog_list_sex_xman);
                updateInfo("猛男");
                break;
            case R.id.btn_dialog_sex_woman:
                textview.setText(R.string.dialog_list_sex_woman);
                updateInfo("女");
                break;
            case R.id.btn_dialog_sex_xwoman:
                textview.setText(R.string.dialog_list_sex_xwoman);
                updateInfo("靓女");
                break;
        }
        dialog.dismiss();
    }

    private void updateInfo(final String which) {
        // The user comes from Bmob's locally cached login. The progress indicator stays visible
        // until one of the two callbacks hides it.
        User user = BmobUser.getCurrentUser(context, User.class);
        final ProgressBlackSmile progress = new ProgressBlackSmile(context, "修改中...");
        progress.showProgress();
        // Only the sex field is changed on the local object before update, so the request carries
        // the new value.
        user.setSex(which);
        user.update(context, new UpdateListener() {
            @Override
            public void onSuccess() {
                ShowToast("修改成功");
                // On success, the label that onClick set is replaced by the raw stored value. On
                // failure, the onClick label is left as it is.
                textview.setText(which);
                progress.hideProgress();
            }

            @Override
            public void onFailure(int i, String s) {
                ShowToast("修改失败");
                progress.hideProgress();
            }
        });
    }

    private void ShowToast(String str) {
        CenterToast.centerToast(context, str);
    }
}
