/*
 * Base class for this app's fragments that shows short toasts and starts activities with a fade.
 * Each method does nothing when the fragment has no activity.
 */
package find.com.findyou.findyou.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Fragment的基类：Toast和跳转动画
 */
public class FragmentBase extends Fragment {

    public void ShowToast(String text) {
        // 回调可能在Fragment离开Activity后才到
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public void ShowToast(int resId) {
        if (getActivity() != null) {
            // getString needs an attached fragment, so the check comes before it.
            ShowToast(getString(resId));
        }
    }

    /**
     * 跳转；intent为null时(没有对应的页面)不跳
     */
    public void startAnimActivity(Intent intent) {
        if (intent == null || getActivity() == null) {
            return;
        }
        startActivity(intent);
        // Called right after startActivity so this switch uses the fade instead of the default
        // transition.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
