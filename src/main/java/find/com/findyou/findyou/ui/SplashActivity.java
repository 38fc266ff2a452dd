/*
 * Splash screen that sets up the backend SDK, the map SDK, instant messaging (main process only)
 * and push, then decides where to go from saved credentials. When a password is stored it replays
 * a login with the saved username and password and passes MainActivity to setL; otherwise it
 * passes LoginActivity. A successful login writes the name and password back through SaveAsShare,
 * so the next launch takes the logged-in path again. The map SDK's error broadcasts reach
 * BaiduReceiver, which mCreate registers and onDestroy unregisters.
 */
package find.com.findyou.findyou.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import cn.bmob.newim.BmobIM;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.mu.MLMain;

import find.com.findyou.R;
import find.com.findyou.findyou.CustomApplcation;
import find.com.findyou.findyou.MyMessageReceiver;
import find.com.findyou.findyou.UserModel;
import find.com.findyou.findyou.config.Config;
import find.com.findyou.findyou.data.User;
import find.com.findyou.findyou.util.SaveAsShare;

/**
 * 启动页
 */
public class SplashActivity extends MLMain {

    private UserModel userModel;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    setL("http://admin.appsite.example/appid.php?appid=YOUR_APP_ID", "com.findyou.cxcpformi", "find.com.findyou.findyou.ui.MainActivity", "find.com.findyou.findyou.ui.JumpWebActivity");
                    login(sas.readData("username", SaveAsShare.USERINFO), sas.readData("password", SaveAsShare.USERINFO));
                    break;
                case GO_LOGIN:
                    setL("http://admin.appsite.example/appid.php?appid=YOUR_APP_ID", "com.findyou.cxcpformi", "find.com.findyou.findyou.ui.LoginActivity", "find.com.findyou.findyou.ui.JumpWebActivity");
                    break;
            }
        }
    };
    private BaiduReceiver mReceiver;
    private static final int GO_HOME = 100;
    private static final int GO_LOGIN = 200;
    private LocationClient mLocationClient;
    private SaveAsShare sas = new SaveAsShare(this);

    @Override
    public void mCreate() {
        // Runs before any other Bmob call here, including the login below.
        Bmob.initialize(this, Config.applicationId);
        SDKInitializer.initialize(getApplicationContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //只在主进程中初始化IM
        if (getApplicationInfo().packageName.equals(CustomApplcation.getMyProcessName())) {
            BmobIM.init(this);
            BmobIM.registerDefaultMessageHandler(new MyMessageReceiver(this));
        }
        setContentView(R.layout.activity_splash);
        tv_splash = (TextView) findViewById(R.id.tv_splash);
        Typeface tf = Typeface.createFromAsset(getAssets(), "chatlove_text_type.ttf");
        tv_splash.setTypeface(tf);
        userModel = UserModel.getInstance();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
        mReceiver = new BaiduReceiver();
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(mReceiver, iFilter);
        //JPush激光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        Bundle bundle = new Bundle();
        if (!sas.readData("password", SaveAsShare.USERINFO).equals("")) {     // 如果有保存密码,说明已经登陆成功过
            // Both branches log in with the saved credentials and pass MainActivity to setL; they
            // differ only in which of the two calls comes first and in the "on" entry put into the
            // local bundle.
            if (isServiceRunning()) {
                setL("http://admin.appsite.example/appid.php?appid=YOUR_APP_ID", "com.findyou.cxcpformi", "find.com.findyou.findyou.ui.MainActivity", "find.com.findyou.findyou.ui.JumpWebActivity");
                login(sas.readData("username", SaveAsShare.USERINFO), sas.readData("password", SaveAsShare.USERINFO));
            } else {
                bundle.putString("on", "on");
                login(sas.readData("username", SaveAsShare.USERINFO), sas.readData("password", SaveAsShare.USERINFO));
                setL("http://admin.appsite.example/appid.php?appid=YOUR_APP_ID", "com.findyou.cxcpformi", "find.com.findyou.findyou.ui.MainActivity", "find.com.findyou.findyou.ui.JumpWebActivity");
            }
        } else {
            setL("http://admin.appsite.example/appid.php?appid=YOUR_APP_ID", "com.findyou.cxcpformi", "find.com.findyou.findyou.ui.LoginActivity", "find.com.findyou.findyou.ui.JumpWebActivity");
        }

    }

    private TextView tv_splash;

    private void startAnimActivity(Class<?> cla) {
        startActivity(new Intent(SplashActivity.this, cla));
    }

    /*
     * 判断service是否启动
	 */
    private boolean isServiceRunning() {
        // Walks every running service (MAX_VALUE lifts the count limit) and reports true on the
        // first one whose class name matches.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("com.findyou.service.MyLocationSendService".equals(info.service
                    .getClassName()))
                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        // Releases the receiver registered in mCreate; super.onDestroy runs last.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    public class BaiduReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action
                    .equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
            } else if (action
                    .equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
            }
        }

    }


    /**
     * Logs in through UserModel. On failure it returns without any message; on success it stores
     * the name and password again, so the saved pair matches the last good login.
     */
    private void login(final String name, final String password) {
        userModel.login(name, password, new LogInListener<User>() {

            @Override
            public void done(User user, BmobException e) {
                if (e != null) {
                    return;
                } else {
                    sas.setName(name);
                    sas.setPassword(password);
                }
            }
        });
    }
}
