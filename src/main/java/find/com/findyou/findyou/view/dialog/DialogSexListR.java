/*
 * A plain four-option gender picker: a tap writes the chosen resource label into the given
 * TextView and closes the dialog, and nothing is saved anywhere. showDialogSex inflates the list
 * layout that DialogSexList also uses, wires all four buttons to this listener and shows an
 * animated AlertDialog, which onClick then dismisses.
 */
package find.com.findyou.findyou.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import find.com.findyou.R;

/**
 * AlertDialog切换性别列表
 */
public class DialogSexListR implements View.OnClickListener {
    private Context context;
    private TextView textview;
    /**
     * This field is assigned only in showDialogSex, and clicks can only arrive from a dialog it
     * has shown.
     */
    private Dialog dialog;

    public DialogSexListR(Context context, TextView textview) {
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
        // The view is set after show because AlertDialog builds its own layout when it is first
        // shown, and that layout would cover a view set earlier.
        dialog.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Any other view id leaves the text unchanged, but the dialog is still dismissed.
        switch (v.getId()) {
            case R.id.btn_dialog_sex_man:
                textview.setText(R.string.dialog_list_sex_man);
                break;
            case R.id.btn_dialog_sex_xman:
                textview.setText(R.string.dialog_list_sex_xman);
                break;
            case R.id.btn_dialog_sex_woman:
                textview.setText(R.string.dialog_list_sex_woman);
                break;
            case R.id.btn_dialog_sex_xwoman:
                textview.setText(R.string.dialog_list_sex_xwoman);
                break;
        }
        dialog.dismiss();
    }

}
