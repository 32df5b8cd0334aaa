/*
 * Entry activity that only picks the first screen and then closes. The theme preview opens only
 * when both the "v1230" and "launching" flags are set and is_large is false. Every other
 * combination opens MainActivity. finish() removes this activity, so Back never returns to it.
 */
package com.talsavia.piping.home;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.piping.home.guide.ThemePreviewFragment;
import com.ss.common.base.BaseActivity;

import indi.shinado.piping.config.InternalConfigs;

import talsavia.indi.piping.R;

public final class LaunchActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InternalConfigs configs = new InternalConfigs(this);
        if (configs.isFlagSet("v1230")){
            if (configs.isFlagSet("launching")){
                if (getResources().getBoolean(R.bool.is_large)) {
                    startActivity(new Intent(this, MainActivity.class));
                }else {
                    ThemePreviewFragment.Companion.launch(this);
                }
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }else{
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
