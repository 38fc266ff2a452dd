// Replaces xUtils 2 (com.lidroid.xutils): per-call display settings; the app passes only the defaults.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
