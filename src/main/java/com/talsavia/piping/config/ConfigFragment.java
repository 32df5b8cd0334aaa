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
        InternalConfigs c = new InternalConfigs(getContext());

        List<ConfigItem> list = new ArrayList<>();
        list.add(new ConfigItem(R.string.title_config_history, "history", c.isHistoryEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_drawer_position, "drawerToRight", c.isDrawerOnRight() + "", 2));
        list.add(new ConfigItem(R.string.title_config_drawer, "drawerEnabled", c.isDrawerEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_init, "init_text", c.getInitText() + "", 1));
        list.add(new ConfigItem(R.string.title_config_feed, "isFeedEnabled", c.isFeedEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_executing, "executing", c.getExecutingText() + "", 1));
        list.add(new ConfigItem(R.string.title_config_passcode, "pwd", c.getPassword() + "", 0));
        list.add(new ConfigItem(R.string.title_config_cursor, "cursor", c.isCursorEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_name, "user.email", c.getUserName() + "", 1));
        list.add(new ConfigItem(R.string.title_config_back_key, "backKey", c.isBackKeyEnabled() + "", 2));
        list.add(new ConfigItem(R.string.title_config_noti_click, "notiClick", c.isNotiClickEnabled() + "", 2));

        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(talsavia.indi.piping.R.layout.fragment_config, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(talsavia.indi.piping.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The list is built once per view creation, so it shows the settings as read at that
        // moment.
        recyclerView.setAdapter(new ConfigAdapter(getContext(), getConfigItems()));
    }
}
