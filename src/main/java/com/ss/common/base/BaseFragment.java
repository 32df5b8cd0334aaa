package com.ss.common.base;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ss.common.Logger;

/**
 * Base of the app's fragments. {@link #destroyed} turns true once the view is gone, so late
 * callbacks can tell they should no longer touch it.
 */
public class BaseFragment extends Fragment {

    protected boolean destroyed = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
    }

    protected void log(String msg) {
        Logger.d(getClass().getSimpleName(), msg);
    }

    protected void showMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
