/* Stand-in for the XuanShang SDK's page: an activity that hosts XSFragment. */
package com.callator.xuanshang;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.callator.xuanshang.core.ui.XSFragment;

public class XSActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new XSFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof XSFragment) {
            // The web page goes back first; with no history left the page closes.
            ((XSFragment) fragment).clickBack(super::onBackPressed);
        } else {
            super.onBackPressed();
        }
    }
}
