/*
 * Shows the app's internal settings as a vertical list. getConfigItems reads each current value
 * from InternalConfigs into a ConfigItem that holds a title resource, a key, the value as text and
 * a type number. onViewCreated hands that list to a ConfigAdapter on the inflated RecyclerView.
 * The list is built each time the view is created, so it is a snapshot of the settings at that
 * moment.
 */
package com.talsavia.piping.config;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsavia.core.R;
import com.ss.common.base.BaseFragment;

import indi.shinado.piping.config.InternalConfigs;

import java.util.ArrayList;
import java.util.List;

public class ConfigFragment extends BaseFragment {

    /**
     * Each value is turned into a string with + "", so booleans read "true" or "false" and a null
     * getter result reads "null". The last argument is 2 for every boolean, 1 for text values and
     * 0 (title only) for the passcode.
     */
    private List<ConfigItem> getConfigItems() {
        // Values are read once here, so a setting changed elsewhere while this screen is open only
        // shows up when the view is created again.
        InternalConfigs configs = new InternalConfigs(getContext());

        // The order of the adds below is the order the rows appear, because the adapter gets this
        // list as it is and the layout manager is not reversed.
        List<ConfigItem> list = new ArrayList<>();
        list.add(new ConfigItem(R.string.title_config_history, "history", configs.isHistoryEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_drawer_position, "drawerToRight", configs.isDrawerOnRight() + "", 2));
        list.add(new ConfigItem(R.string.title_config_drawer, "drawerEnabled", configs.isDrawerEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_init, "init_text", configs.getInitText() + "", 1));
        list.add(new ConfigItem(R.string.title_config_feed, "isFeedEnabled", configs.isFeedEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_executing, "executing", configs.getExecutingText() + "", 1));
        list.add(new ConfigItem(R.string.title_config_passcode, "pwd", configs.getPassword() + "", 0));
        list.add(new ConfigItem(R.string.title_config_cursor, "cursor", configs.isCursorEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_name, "user.email", configs.getUserName() + "", 1));
        list.add(new ConfigItem(R.string.title_config_back_key, "backKey", configs.isBackKeyEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_noti_click, "notiClick", configs.isNotiClickEnabled() + "", 2));

        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids come from talsavia.indi.piping.R, while the titles use
        // com.talsavia.core.R. The layout must contain a RecyclerView with the id recyclerView, or
        // the lookup in onViewCreated finds nothing.
        return inflater.inflate(talsavia.indi.piping.R.layout.fragment_config, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(talsavia.indi.piping.R.id.recyclerView);
        // The layout runs vertically and is not reversed, so the first item added in
        // getConfigItems is drawn at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new ConfigAdapter(getContext(), getConfigItems()));
    }
}
