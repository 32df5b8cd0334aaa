/*
 * Binds settings rows in a list adapter, choosing a layout per item type and wiring each type's
 * control to read ConfigItem.value and write changes through InternalConfigs. Colour rows open a
 * picker dialog. Switch rows save a flag, and may first require a password or open a system
 * settings screen. Text-style rows render the value as plain text, a percentage or a chosen option
 * label. Edits update both the stored config and item.value, so a rebind shows the new value.
 */
package com.talsavia.piping.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import indi.shinado.piping.config.InternalConfigs;

import java.util.List;

import talsavia.indi.piping.R;

public class ConfigAdapter extends BaseMultiItemQuickAdapter<ConfigItem, BaseViewHolder>{

    /**
     * Receives every edit made from this adapter, and its getPassword result gates the lockWhenOff
     * switch.
     */
    private InternalConfigs configs;

    ConfigAdapter(Context context, List<ConfigItem> datas) {
        super(datas);
        configs = new InternalConfigs(context);

        // item types: 0 none, 1 value, 2 switcher, 3 color picker, 4 percentage, 5 title, 6 selection
        addItemType(2, R.layout.item_config_switcher);
        // Types 1, 4 and 6 share one text layout; convert decides how the value is written into
        // it.
        addItemType(1, R.layout.item_config_text);
        addItemType(4, R.layout.item_config_text);
        addItemType(6, R.layout.item_config_text);
        addItemType(0, R.layout.item_config_none);
        addItemType(5, R.layout.item_config_title);
        addItemType(3, R.layout.item_config_color);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ConfigItem item) {
        // Every row type gets its title, and its root view is registered for the adapter's
        // child-click callback, which is handled outside this method.
        helper.setText(com.ss.common.R.id.title, item.title);
        helper.addOnClickListener(R.id.root);

        switch (item.getItemType()){
            case 3:
                try {
                    // value must parse as an int colour; if it does not, the swatch keeps its
                    // layout default and gets no click handler.
                    final int color = Integer.parseInt(item.value);
                    helper.setBackgroundColor(R.id.color, color);
                    // The listener captures the colour parsed at bind time; notifyItemChanged
                    // below rebinds the row so the next dialog opens on the newly chosen colour.
                    helper.setOnClickListener(R.id.color, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ColorPickerDialogBuilder
                                    .with(mContext)
                                    .initialColor(color)
                                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                    .density(12)
                                    .setPositiveButton(mContext.getString(R.string.ok), new ColorPickerClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                            configs.setInt(item.key, selectedColor);
                                            helper.setBackgroundColor(R.id.color, selectedColor);
                                            item.value = selectedColor + "";
                                            notifyItemChanged(helper.getLayoutPosition());
                                        }
                                    })
                                    .build().show();
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // value is a fraction and is truncated, not rounded: "0.755" gives 75.5, shown as
                // "75%". There is no catch here, so the value must parse as a float.
                float v = Float.parseFloat(item.value);
                helper.setText(R.id.value, ((int)(v * 100)) + "%");
                break;
            case 2:
                try{
                    // Clearing the listener first matters because holders are recycled: setChecked
                    // would otherwise fire the previous row's listener and write this value under
                    // the old key.
                    helper.setOnCheckedChangeListener(R.id.switcher, null);
                    helper.setChecked(R.id.switcher, Boolean.parseBoolean(item.value));
                    helper.setOnCheckedChangeListener(R.id.switcher, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // lockWhenOff cannot be turned on without a password; the revert below
                            // calls this listener again with false, which stores false for the
                            // key.
                            if (isChecked && "lockWhenOff".equals(item.key)
                                    && configs.getPassword().isEmpty()){
                                buttonView.setChecked(false);
                                Toast.makeText(mContext, "Password not set. ", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            item.value = isChecked + "";
                            configs.setFlag(item.key, isChecked);
                            if (isChecked && "isFeedEnabled".equals(item.key)){
                                // The flag is saved before this check, so on releases below
                                // LOLLIPOP_MR1 it stays on and only a toast is shown.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    mContext.startActivity(new Intent(Settings
                                            .ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                }else {
                                    Toast.makeText(mContext,
                                            R.string.config_msg_notification_not_support,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                            if (isChecked && "isContactEnabled".equals(item.key)){
                                mContext.startActivity(new Intent(Settings
                                        .ACTION_ACCESSIBILITY_SETTINGS));
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                // Values of nine characters or fewer are shown as they are; a ten-character value
                // such as "0123456789" shows the edit label instead.
                if (item.value.length() < 10)
                    helper.setText(R.id.value, item.value);
                else
                    helper.setText(R.id.value, R.string.edit);
                break;
            case 6:
                try {
                    // value is an index into item.options, so "2" shows options[2]; it must be
                    // within the array's range.
                    int i = Integer.parseInt(item.value);
                    helper.setText(R.id.value, item.options[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

}
