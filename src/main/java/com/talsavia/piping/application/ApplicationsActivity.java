/*
 * Shows the apps passed in the "apps" intent extra as a four-column grid and launches the one that
 * is tapped. onCreate queues one icon-loading task per pipe on a single worker thread. Tasks run
 * in submission order, so the task for the last pipe runs after all others. That task posts to the
 * main thread, which hides the loading view and builds the adapter around the filled icon cache. A
 * shared destroyed flag makes queued tasks and the posted UI work return early once onDestroy has
 * run. The screen also closes when an ApplyThemeEvent arrives.
 */
package com.talsavia.piping.application;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.talsavia.piping.store.theme.ApplyThemeEvent;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.common.base.BaseActivity;

import indi.shinado.piping.pipes.system.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import talsavia.indi.piping.R;

public class ApplicationsActivity extends BaseActivity {

    private Handler handler;
    private ArrayList<Pipe> pipes;
    private PackageManager packageManager;
    /**
     * One worker thread keeps the tasks in order and means iconCache is written from that thread
     * only.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private HashMap<Pipe, Drawable> iconCache = new HashMap<>();
    private boolean destroyed = false;

    public ApplicationsActivity(){
        // Handler() binds to the looper of the thread that constructs the activity, so posted work
        // runs on that thread.
        handler = new Handler();
    }

    // loads icons one by one; the list is shown once the last one is done
    private void loadIcon(final Pipe pipe, final boolean shouldBind){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (destroyed)return;

                Drawable drawable;
                try {
                    // The executable string is split on commas, and its first field is passed to
                    // getApplicationIcon as a package name. For example, "com.example.app,Main"
                    // gives "com.example.app".
                    drawable = packageManager.getApplicationIcon(pipe.getExecutable().split(",")[0]);
                    iconCache.put(pipe, drawable);
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package is not found, no entry is stored, and the adapter falls back
                    // to the pipe's own displayIcon.
                    e.printStackTrace();
                }

                // Only the task for the last pipe builds the list, after every earlier icon
                // attempt has finished.
                if (shouldBind) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have been destroyed between posting and running, so
                            // the flag is checked again on the main thread.
                            if (destroyed)return;
                            findViewById(R.id.loading).setVisibility(View.GONE);

                            RecyclerView rv = findViewById(R.id.appsRV);
                            rv.setLayoutManager(new GridLayoutManager(ApplicationsActivity.this, 4));

                            // The adapter receives the same pipes list that the click handler
                            // indexes, so a tapped position maps directly to its pipe.
                            ApplicationBaseAdapter appsAdapter = new ApplicationBaseAdapter(ApplicationsActivity.this, pipes);
                            appsAdapter.setIconCache(iconCache);
                            appsAdapter.setIconScale(0.8f);
                            rv.setAdapter(appsAdapter);
                            rv.addOnItemTouchListener(new OnItemClickListener() {
                                @Override
                                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    try {
                                        // Launches using the full executable string; any failure
                                        // is printed instead of crashing the screen.
                                        AppManager.launch(ApplicationsActivity.this, pipes.get(position).getExecutable());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_list);
        EventBus.getDefault().register(this);

        packageManager = getPackageManager();
        pipes = getIntent().getParcelableArrayListExtra("apps");

        // A missing extra closes the screen at once; onDestroy still unregisters the EventBus
        // subscription made above.
        if (pipes == null){
            finish();
            return;
        }

        // i counts from 1, so i == pipes.size() is true only for the last pipe. With 3 pipes, only
        // the third call passes true.
        int i = 0;
        for (Pipe pipe: pipes){
            i++;
            loadIcon(pipe, i == pipes.size());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Tasks still queued see this flag and return without doing anything; then the worker
        // thread ends.
        destroyed = true;
        executor.shutdown();
    }

    @Subscribe
    public void onThemeApplyEvent(ApplyThemeEvent e){
        // Any applied theme closes this screen, whatever the event carries.
        finish();
    }
}
