/*
 * Shows a list of settings from one SharedPreferences file and edits them in place. A subclass
 * names the file and supplies the items; onViewCreated opens the file, builds a BaseConfigAdapter
 * over both, and handles taps on item children. A tap is routed by the item's fields: a runnable
 * item edits itself, a selection item cycles, type 4 opens a percentage seek bar, and type 3 opens
 * a color picker. Each of these edits updates item.value, refreshes that row and then calls
 * onConfigItemChanged, which the adapter's own change callback also reaches.
 */
package com.talsavia.piping.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.ss.aris.open.view.ConfigItem;
import com.ss.common.base.BaseFragment;

import java.util.List;

import talsavia.indi.piping.R;

public abstract class BaseConfigFragment extends BaseFragment {
    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    protected BaseConfigAdapter adapter;

    /**
     * The same file the adapter is given, so values written here and values written by the adapter
     * land in one place.
     */
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_config, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String configName = getPreferenceName();
        // Opened before the adapter is built, since the adapter is constructed with it and the
        // click handlers below write to it.
        preferences = getContext().getSharedPreferences(configName, Context.MODE_PRIVATE);
        getActivity().setTitle(R.string.guide);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new BaseConfigAdapter(preferences, getConfigItems());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter baseAdapter, View view, final int position) {
                // Returns when the position has no item, so a stale position after a list change
                // does nothing.
                final ArisConfigItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }

                // Checked first: an item with a runnable is handled by it alone, even if it also
                // has selections or a type. Its new value is not written to preferences here.
                if (item.runnable != null) {
                    item.runnable.run(new ArisConfigItem.OnItemChangeListener() {
                        @Override
                        public void onValueChanged(String newValue) {
                            item.value = newValue;
                            baseAdapter.notifyItemChanged(position);

                            onConfigItemChanged(item);
                        }
                    });
                    return;
                }

                // item.value must hold an integer string here. Example with three selections:
                // value "2" gives (2 + 1) % 3 = 0, wrapping back to the first choice.
                if (item.selections != null) {
                    // cycle to the next selection
                    int value = (Integer.parseInt(item.value) + 1) % item.selections.length;
                    // Lock on screen off can't be switched on (from "never") while no password
                    // is saved.
                    if ("0".equals(item.value) && "lockWhenOff2".equals(item.key) && preferences.getString("pwd", "").isEmpty()) {
                        Toast.makeText(getContext(), "Password not set. ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only reached after the password check, so a refused tap leaves both the item
                    // and the stored int unchanged.
                    item.value = value + "";
                    preferences.edit().putInt(item.key, value).apply();
                    baseAdapter.notifyItemChanged(position);

                    onConfigItemChanged(item);
                    return;
                }

                // progress item: stored as a float, edited as a percentage
                if (item.type == 4) {
                    // The seek bar's starting position: 0.35 becomes 35. The cast truncates, so
                    // 0.359 also starts at 35.
                    int initialProgress = (int) (Float.parseFloat(item.value) * 100);
                    EditableDialogHelper.showProgressDialog(getContext(), item.titleRes, initialProgress, new EditableDialogHelper.OnProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // Inverse of the scaling above: progress 35 becomes 0.35, stored as a
                            // float under the item's key.
                            float fraction = progress / 100f;
                            item.value = fraction + "";
                            preferences.edit().putFloat(item.key, fraction).apply();
                            baseAdapter.notifyItemChanged(position);

                            onConfigItemChanged(item);
                        }
                    });
                    return;
                }

                // color item
                if (item.type == 3) {
                    // item.value must parse as an int, the packed color the picker starts from; it
                    // is rewritten with the chosen color on OK.
                    int initialColor = Integer.parseInt(item.value);

                    ColorPickerDialogBuilder
                            .with(getContext())
                            .initialColor(initialColor)
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                    // Written only from the OK button; closing the picker any
                                    // other way keeps the old color.
                                    preferences.edit().putInt(item.key, selectedColor).apply();
                                    item.value = selectedColor + "";
                                    adapter.notifyItemChanged(position);

                                    onConfigItemChanged(item);
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
        // Covers changes made inside the adapter itself, so onConfigItemChanged hears of those as
        // well as the taps handled above.
        adapter.setOnItemChangedCallback(new BaseConfigAdapter.OnItemChangedCallback() {
            @Override
            public void onItemChanged(ConfigItem item) {
                onConfigItemChanged(item);
            }
        });
    }

    /**
     * Name of the SharedPreferences file, opened in private mode.
     */
    protected abstract String getPreferenceName();

    /**
     * Items shown in order; for selection, progress and color items the key is the preference
     * their value is written to.
     */
    protected abstract List<ArisConfigItem> getConfigItems();

    /**
     * Hook run after an item changes; it does nothing by default, so subclasses override it to
     * react.
     */
    protected void onConfigItemChanged(ConfigItem item) {

    }
}
