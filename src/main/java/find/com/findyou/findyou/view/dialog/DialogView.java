/*
 * A DialogBase dialog with a title, confirm and cancel buttons and a single text field for a
 * friend's name. Confirming copies the text into the name field and the given TextView, then
 * updates the Friend record with the given ID on Bmob. On success, the friends are queried again
 * through UpdateFriends and a toast is shown; on failure, only a toast is shown. Cancel just
 * dismisses the dialog.
 */
package find.com.findyou.findyou.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import find.com.findyou.R;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.http.UpdateFriends;

/**
 * 自定义真实姓名对话框
 */
public class DialogView extends DialogBase {
    private Context context;
    private TextView textview;
    private EditText edit;
    private View view;
    /**
     * Holds the last confirmed text. setName changes only this field, not the edit box or the
     * TextView.
     */
    private String name;
    private String userID = "";

    public DialogView(Context context, TextView textview, String userID) {
        super(context);
        this.textview = textview;
        this.context = context;
        this.userID = userID;
        super.setTitle("备注");
        super.setNamePositiveButton("确定");
        super.setNameNegativeButton("取消");
        view = LayoutInflater.from(context).inflate(R.layout.dialog_name, null);
        edit = (EditText) view.findViewById(R.id.dialog_et_name);
        setView(view);
    }

    @Override
    protected void onBuilding() {
        // The width uses mainContext from DialogBase. For example, 300 dp on a screen with density
        // 2.0 gives 600 px.
        super.setWidth(dip2px(mainContext, 300));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected boolean OnClickPositiveButton() {
        // Empty input is accepted, shown and saved as an empty name.
        name = edit.getText().toString();
        textview.setText(name);
        initUpdateData(userID, name);
        return true;
    }

    @Override
    protected void OnClickNegativeButton() {
        super.dismiss();
    }

    @Override
    protected void onDismiss() {
    }

    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 1.33 is 13.3, plus 0.5 gives 13.8, and the cast gives 13.
        return (int) (dipValue * scale + 0.5f);
    }

    private void initUpdateData(String ID,String name) {
        // A new Friend object carries only the new name, and update applies it to the existing
        // record identified by ID.
        Friend friend=new Friend();
        friend.setRealName(name);
        friend.update(context,ID,new UpdateListener() {
            @Override
            public void onSuccess() {
                //真实姓名修改成功后，重新查询好友
                UpdateFriends update = new UpdateFriends(context);
                update.findUsers();
                Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
