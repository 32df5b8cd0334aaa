/*
 * Lists store keyboards taken from a serialized list in the fragment arguments under "list", with
 * KeyboardStoreAdapter drawing the rows. On each item update it uses KeyboardDao to mark whether
 * the keyboard already exists locally, and compares version codes to see whether the server copy
 * is newer.
 */
package com.talsavia.piping.store.keyboard;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment;

import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.downloadable.Downloadable;

import java.util.List;

import talsavia.indi.piping.R;

public class KeyboardStoreFragment extends BaseDownloadableShoppingCardFragment {

    @Override
    public void onItemUpdate(Downloadable oldItem, Downloadable newItem) {
        KeyboardDao keyboardDao = new KeyboardDao();
        // Both items must be KeyboardItem instances, because this cast and the ones below fail for
        // any other type.
        newItem.isDownloaded = keyboardDao.exists((KeyboardItem) newItem);
        if (oldItem != null) {
            // needUpdate is only ever raised here: an old versionCode of 3 and a new one of 4 sets
            // it, while an equal or lower version leaves the flag as it was.
            if (((KeyboardItem)newItem).versionCode > ((KeyboardItem)oldItem).versionCode) {
                newItem.needUpdate = true;
            }
        }
    }

    @Override
    protected boolean isCompactLayout() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.keyboard;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new KeyboardStoreAdapter(getContext(), getBillManager(), R.layout.item_keyboard_store);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<KeyboardItem> result = (List)getArguments().getSerializable("list");
        setItems(result);
    }
}
