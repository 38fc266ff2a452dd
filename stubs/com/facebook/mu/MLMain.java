// Stands in for com.facebook.mu.MLMain (the app's remote start switch, an outside redirect service): onCreate calls
// mCreate(); setL starts this app's activity named by activityClassName and finishes, fetching nothing.
package com.facebook.mu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class MLMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreate();
    }

    public abstract void mCreate();

    protected void setL(String url, String packageName, String activityClassName, String webActivityClassName) {
        startActivity(new Intent().setClassName(this, activityClassName));
        finish();
    }
}
