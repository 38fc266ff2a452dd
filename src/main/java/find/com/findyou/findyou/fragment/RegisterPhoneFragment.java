/*
 * Registers a user in two stages: the phone number typed in et_username is sent an SMS code
 * through BmobSMS, and the register button first verifies that code and only then validates the
 * form and calls signUp. After signup succeeds it shows a dialog naming the phone number,
 * broadcasts the finished registration and logs in with the same credentials before opening
 * MainActivity. The phone field holds the number captured when the code was requested and is
 * reused for verification and as the account's mobile number. One ProgressBlack, made in onCreate,
 * spans the verify-then-register sequence, and each branch that ends an attempt hides it.
 */
package find.com.findyou.findyou.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.sms.BmobSMS;
import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;

import find.com.findyou.R;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.config.Config;
import find.com.findyou.findyou.data.Friend;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.ui.LoginActivity;
import find.com.findyou.findyou.ui.MainActivity;
import find.com.findyou.findyou.util.FormatUtils;
import find.com.findyou.findyou.util.SaveAsShare;
import find.com.findyou.findyou.view.ProgressBlack;
import find.com.findyou.findyou.view.dialog.DialogSexListR;
import find.com.findyou.findyou.view.dialog.DialogTips;

public class RegisterPhoneFragment extends FragmentBase {

    EditText et_username, et_password, et_email,et_nick;
    Button btn_register;
    EditText et_yanzheng;
    TextView tv_huoqu;
    Friend currentUser;
    DialogSexListR dialog;
    TextView tv_dialog_phone_sex;
    RelativeLayout rl_dialog_phone_sex;
    private SaveAsShare sas;
    ProgressBlack progress;
    private Activity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BmobSMS must be initialized with the application id before requestSMSCode or
        // verifySmsCode are called from the click handlers.
        BmobSMS.initialize(getActivity(), Config.applicationId);
        progress = new ProgressBlack(getActivity(), "正在注册...");
        sas=new SaveAsShare(getActivity());
        // The host activity is cached here for the phone-number check in the code-request handler.
        activity=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View phoneView=inflater.inflate(R.layout.fragment_register_phone, null);
        et_username = (EditText) phoneView.findViewById(R.id.et_username);
        et_password = (EditText) phoneView.findViewById(R.id.et_password);
        et_email = (EditText) phoneView.findViewById(R.id.et_email);
        btn_register = (Button) phoneView.findViewById(R.id.btn_register);
        et_yanzheng = (EditText) phoneView.findViewById(R.id.et_yanzheng);
        tv_huoqu = (TextView) phoneView.findViewById(R.id.tv_huoqu);
        et_nick = (EditText) phoneView.findViewById(R.id.et_nick);
        tv_dialog_phone_sex = (TextView) phoneView.findViewById(R.id.tv_dialog_phone_sex);
        rl_dialog_phone_sex = (RelativeLayout) phoneView.findViewById(R.id.rl_dialog_phone_sex);

        rl_dialog_phone_sex.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = new DialogSexListR(getActivity(),tv_dialog_phone_sex );
                dialog.showDialogSex();
            }
        });
        tv_huoqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigns the shared phone field; a later verify and signUp use this captured
                // value, not the field's text at that later time.
                phone = et_username.getText().toString();
                // No request is made when FormatUtils.isMobileNum rejects the number.
                if (FormatUtils.isMobileNum(activity, phone)) {
                    getYanzhengMa(phone);
                }

            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                receiveMessage();
            }
        });
        return phoneView;

    }

    /**
     * Stays empty until the code button is tapped; it is then overwritten with each new tap.
     */
    String phone = "";

    private void getYanzhengMa(String phone) {
        BmobSMS.requestSMSCode(getActivity(), phone, "yanzhengma",
                new RequestSMSCodeListener() {
                    @Override
                    public void done(Integer smsId, BmobException ex) {
                        // On failure the method returns before the countdown starts, so the code
                        // button stays clickable for another try.
                        if (ex != null) {
                            ShowToast("获取验证码失败");
                            return;
                        }
                        // Runs for 180000 ms, ticking every 1000 ms, so the button is disabled and
                        // shows the remaining whole seconds for about three minutes.
                        DaojishiUtils daojishi = new DaojishiUtils(180000, 1000);
                        daojishi.start();
                    }
                });
    }

    private void receiveMessage() {
        // Shown before any check, so each branch that ends the attempt here or in register() must
        // hide it.
        progress.showProgress();
        String yanzheng = et_yanzheng.getText().toString();
        if (TextUtils.isEmpty(yanzheng)) {
            ShowToast(R.string.toast_error_code_null);
            progress.hideProgress();
        } else {

            // Verification pairs the phone captured when the code was requested with the typed
            // code; register() runs only when the callback reports no error.
            BmobSMS.verifySmsCode(getActivity(), phone, yanzheng,
                    new VerifySMSCodeListener() {

                        @Override
                        public void done(BmobException ex) {
                            if (ex == null) {// 短信验证码已验证成功
                                // 验证成功之后就可以注册了
                                register();

                            } else {
                                ShowToast("验证失败");
                                progress.hideProgress();
                            }
                        }
                    });

        }

    }

    /**
     * Countdown shown on the code button while waiting for the SMS; onFinish restores the label
     * and lets the user request a code again.
     */
    class DaojishiUtils extends CountDownTimer {

        public DaojishiUtils(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_huoqu.setText("获取");
            tv_huoqu.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_huoqu.setClickable(false);
            // Integer division truncates, e.g. 179400 ms left shows 179.
            tv_huoqu.setText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Runs only after the SMS code has been verified. The checks go nick, sex, name, password,
     * confirmation; the first failure hides the shared progress and shows its toast without
     * calling signUp.
     */
    private void register() {
        final String name = et_username.getText().toString();
        final String password = et_password.getText().toString();
        // et_email is the second password entry, compared with password as the confirmation.
        String pwd_again = et_email.getText().toString();
        String nick = et_nick.getText().toString();
        String sex = tv_dialog_phone_sex.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            progress.hideProgress();
            ShowToast(R.string.toast_error_nick_null);
        }else if (TextUtils.isEmpty(sex)) {
            progress.hideProgress();
            ShowToast(R.string.toast_error_sex_null);
        }
        else if (TextUtils.isEmpty(name)) {
            progress.hideProgress();
            ShowToast(R.string.toast_error_username_null);
        } else if (TextUtils.isEmpty(password)) {
            progress.hideProgress();
            ShowToast(R.string.toast_error_password_null);
        } else if (!pwd_again.equals(password)) {
            progress.hideProgress();
            ShowToast(R.string.toast_error_comfirm_password);
        } else {

            final User bu = new User();
            bu.setUsername(name);
            bu.setPassword(password);
            // The captured phone becomes the account's mobile number, while the username comes
            // from the et_username text.
            bu.setMobilePhoneNumber(phone);
            bu.setSex(sex);
            bu.setNick(nick);
            bu.setLocation1("1");
            bu.signUp(getActivity(), new SaveListener() {
                @Override
                public void onSuccess() {
                    progress.hideProgress();
                    // The dialog, broadcast and login run in this order from the success callback;
                    // login2Main then opens its own progress view.
                    showSucessDialog(phone,bu);
                    getActivity().sendBroadcast(
                            new Intent("register.success.finish"));
                    login2Main(name,password);
                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    ShowToast("注册失败:" + arg1);
                    progress.hideProgress();
                }
            });
        }
    }
    /**
     * Follows the same flow as the fast registration screen: on success the credentials go to
     * SaveAsShare, MainActivity opens, and both the host activity and LoginActivity.loginActivity
     * are finished; on failure only a toast is shown.
     */
    private void login2Main(final String name,final String password) {
        final ProgressBlack progress=new ProgressBlack(getActivity(), "正在登陆...");
        progress.showProgress();
        final UserModel userModel=UserModel.getInstance();
        userModel.login(name, password, new LogInListener<User>() {
            @Override
            public void done(User user, cn.bmob.v3.exception.BmobException e) {
                progress.hideProgress();
                if(e==null){
                    sas.setName(name);
                    sas.setPassword(password);
                    Intent intent=new Intent(getActivity(),MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    LoginActivity.loginActivity.finish();

                }else{
                    ShowToast("登录失败");
                }
            }
        });
    }
    /**
     * Receives the phone number as name and builds the message telling the user to log in with
     * that number.
     */
    private void showSucessDialog(String name, User user) {
        DialogTips dialog = new DialogTips(getActivity(), "注册成功",
                "您的用户名是" + name + ",请以此号登录", "了解",true, true);
        // The confirm listener has an empty body, so the button triggers no extra action of its
        // own.
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });

        dialog.show();
    }

}
