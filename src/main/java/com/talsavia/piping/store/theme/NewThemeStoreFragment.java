/*
 * Theme store grid that lists a built-in "System" theme followed by the themes passed in through
 * arguments, using a payable adapter tied to the base class's bill manager. Tapping a screenshot
 * opens ThemePreviewFragment with that theme and the SKU found for it. From view creation until
 * view destruction the fragment is registered on the default EventBus, so an ApplyThemeEvent
 * raises the theme's remote download count and closes this activity. An action button starts
 * uploads through ThemeUploadHelper, which also receives the image-pick results.
 */
package com.talsavia.piping.store.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.talsavia.piping.store.base.PayableAdapter;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;
import indi.shinado.piping.config.InternalConfigs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import talsavia.indi.piping.R;

public class NewThemeStoreFragment extends BaseShoppingCardFragment {

    /**
     * Created in onViewCreated; onActivityResult forwards to it, so it depends on the view having
     * been created first.
     */
    private ThemeUploadHelper uploadHelper;

    public static NewThemeStoreFragment newInstance(ArrayList<Theme> themes){
        NewThemeStoreFragment fragment = new NewThemeStoreFragment();
        Bundle b = new Bundle();
        b.putSerializable("list", themes);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.themes;
    }

    // Built-in theme backed by the current internal configuration
    private Theme createSystemTheme(){
        Theme system = new Theme();
        system.sId = 1;
        system.name = "System";
        system.author = "";
        system.screenshot = "drawable://" + R.drawable.preview_system_theme;
        system.theme = new InternalConfigs(getContext()).buildConfigJsonString();
        return system;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new PayableAdapter<Theme>(getBillManager(), R.layout.item_theme_new) {

            @Override
            protected void convert(BaseViewHolder holder, final Theme theme) {
                holder.displayImage(com.talsavia.core.R.id.screenshot, theme.screenshot, com.talsavia.core.R.drawable.screenshot);
                holder.setText(R.id.intro, theme.name + " by " + theme.author);
                holder.setOnClickListener(com.talsavia.core.R.id.screenshot, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // productIds is looked up by server id, which is the sId, and the value
                        // found is passed as the preview's sku argument.
                        ThemePreviewFragment.launch(getContext(), theme, productIds.get(theme.getServerId()));
                    }
                });
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        uploadHelper = new ThemeUploadHelper(this);
        setActionButton(com.talsavia.core.R.string.upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadHelper.startUpload();
            }
        });

        List<Theme> list = (List<Theme>) getArguments().getSerializable("list");
        // The System theme is added before the passed list, so it sits at position 0 until
        // addItemToTop inserts something in front of it.
        adapter.addData(createSystemTheme());
        adapter.addData(list);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uploadHelper.handleImagePicked(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a theme with a non-null, non-empty objectId touches the remote "Theme" object, whose
     * "downloads" field is incremented and saved. The outcome of the save is only logged.
     */
    @Subscribe
    public void onThemeApplyEvent(ApplyThemeEvent event){
        ThemeItem entity = event.theme;
        if (entity != null && entity.objectId != null && !entity.objectId.isEmpty()) {
            ISObject isObject = SaasFactory.getObject(getContext(), "Theme");
            isObject.setObjectId(entity.objectId);
            isObject.increment("downloads");
            isObject.save(new ISucceedCallback() {
                @Override
                public void onFail(String errResponse) {
                    log("update downloads failed: ");
                }

                @Override
                public void onSucceed(String response) {
                    log("update downloads succeed: ");
                }
            });
        }
        // The activity is finished for every event, including one without an objectId, whatever
        // the save outcome.
        getActivity().finish();
    }

    @Override
    public void addItemToTop(Object item) {
        // Index 0 places the item above the System theme and all the others.
        adapter.addData(0, item);
    }
}
