/*
 * Stand-in for Cocos2d-x plugin-x (part of the engine): the activity events a plug-in receives.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

public interface PluginListener {
    void onResume();

    void onPause();

    void onDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
