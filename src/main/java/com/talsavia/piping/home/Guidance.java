/*
 * Drives a multi-step onboarding tour over the launcher, storing progress as an int "step" in the
 * "guidance" preferences so a restart resumes where it left off. checkStep either skips
 * everything, shows the first hint, or resumes step 2, 3 or 4; onInstruction and dismiss advance
 * the early hints from console input. The steps chain through TourGuide overlay clicks, Handler
 * delays and script callbacks: result and connect hints (step 1), then the connected and go hints,
 * then drawer (2), remove (3), shop (4) and done (5). Each guide kept in a field is nulled after
 * cleanUp, so competing triggers clean it up and advance only once.
 */
package com.talsavia.piping.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.VersionUtils;

import general.analystics.Analystics;

import indi.shinado.piping.console.OnConnectionListener;
import indi.shinado.piping.pipes.SystemInfo;

import java.util.Collection;

import talsavia.indi.piping.R;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class Guidance {

    /**
     * Only the key "step" is used: it reads 0 when absent and reaches 5 once the tour is finished.
     */
    private SharedPreferences prefs;

    /**
     * Guides kept in fields can be cleaned up from more than one place; the others live only in
     * local finals captured by their own overlay listeners.
     */
    private TourGuide enterGuide;
    private TourGuide startGuide;
    private TourGuide connectedGuide;
    private TourGuide goGuide;
    private TourGuide resultGuide;
    /**
     * Starts true; checkStep clears it except when it returns early for steps 0 and 1, and
     * showOverGuide clears it at the end of the tour.
     */
    private boolean guiding = true;
    private boolean skipAll;
    /**
     * resultShown limits the result hint to once per instance; connectShown, set only when the
     * connect hint actually appears, stops the step-1 branch of onInstruction from showing it
     * again.
     */
    private boolean resultShown = false;
    private boolean connectShown = false;

    private ArisLauncher launcher;

    public Guidance(ArisLauncher launcher) {
        this.launcher = launcher;
        prefs = launcher.getSharedPreferences("guidance", Activity.MODE_PRIVATE);
        // an odd number skips the whole guidance
        skipAll = new SystemInfo(this.launcher).getNumber() % 2 != 0;
    }

    private void log(String msg){
        Log.d(getClass().getSimpleName(), msg);
    }

    /**
     * Step 0 hint over the input display. It writes no step, so checkStep shows it again on each
     * start until showConnectGuide records step 1. An overlay tap or the first instruction with a
     * non-empty body removes it.
     */
    private void showStartGuide() {
        Analystics.onEvent(launcher, "guide_start");
        startGuide = TourGuide.init(launcher).setToolTip(new ToolTip()
                .setGravity(Gravity.TOP)
                .setTitle(launcher.getString(R.string.guide_start_title))
                .setDescription(launcher.getString(R.string.guide_start_desc)));

        startGuide.setOverlay(new Overlay()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (startGuide != null) {
                            startGuide.cleanUp();
                            startGuide = null;
                        }
                    }
                }));

        startGuide.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    /**
     * Records step 2 first, so an interrupted tour resumes here. The drawer is opened after 300 ms
     * and the drawer hint is shown 400 ms after that, once openDrawer has run. A null drawer view
     * ends the chain with a failure event.
     */
    private void showMenuGuide() {
        prefs.edit().putInt("step", 2).apply();
        Analystics.onEvent(launcher, "guide_drawer");

        if (launcher.getDrawerView() == null) {
            Analystics.onEvent(launcher, "guide_drawer_failed");
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launcher.openDrawer();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDrawerGuide(false);
                        }
                    }, 400);
                }
            }, 300);
        }
    }

    /**
     * Step 5 falls into checkStep's default branch, so no guide shows on later starts.
     */
    private void showOverGuide() {
        prefs.edit().putInt("step", 5).apply();
        Analystics.onEvent(launcher, "guide_over");
        guiding = false;
    }

    /**
     * Step 3 points at item view 3. Tapping the overlay runs a remove script on bing in China and
     * on google elsewhere; once the script is entered, the shop hint follows a second later. If
     * the item view is missing, the tour goes straight to the shop step.
     */
    private void showRemoveGuide() {
        prefs.edit().putInt("step", 3).apply();

        View target = launcher.getItemView(3);
        if (target != null) {
            Analystics.onEvent(launcher, "guide_remove");
            final TourGuide guide = TourGuide.init(launcher).setToolTip(new ToolTip()
                    .setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)
                    .setTitle(launcher.getString(R.string.guide_remove_title))
                    .setDescription(launcher.getString(R.string.guide_remove_desc)));

            guide.setOverlay(new Overlay()
                    .disableClick(true)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String img = VersionUtils.isChina() ? "bing" : "google";
                            launcher.runScript(img + "->rm", new OnEnterListener() {
                                @Override
                                public void onEnter() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showShopGuide();
                                        }
                                    }, 1000);
                                }
                            });
                            // Cleaned up right after the script starts; the next hint comes from
                            // the script callback, not from here.
                            guide.cleanUp();
                        }
                    })
            );

            guide.playOn(target);
        } else {
            showShopGuide();
        }
    }

    /**
     * Needs at least two children in the selections view and points at the second, index 1.
     * Otherwise it only logs a failure event, and the tour still continues through the script
     * callback in showDrawerGuide.
     */
    private void showEnterGuide() {
        ViewGroup selection = (ViewGroup) launcher.findViewById(R.id.selections);
        if (selection.getChildCount() > 1) {
            Analystics.onEvent(launcher, "guide_enter");
            enterGuide = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setDescription(launcher.getString(R.string.guide_enter))
                    );

            enterGuide.setOverlay(new Overlay()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (enterGuide != null) {
                                enterGuide.cleanUp();
                                enterGuide = null;
                            }
                        }
                    }));

            enterGuide.playOn(selection.getChildAt(1));
        } else {
            Analystics.onEvent(launcher, "guide_enter_failed");
        }
    }

    /**
     * Step 4 points at item view 19; an overlay tap or a missing view both finish the tour through
     * showOverGuide.
     */
    private void showShopGuide(){
        prefs.edit().putInt("step", 4).apply();
        Analystics.onEvent(launcher, "guide_shop");
        View shop = launcher.getItemView(19);
        if (shop != null) {
            final TourGuide guide = TourGuide.init(launcher).setPointer(new Pointer()).setToolTip(new ToolTip()
                    .setGravity(Gravity.BOTTOM)
                    .setTitle(launcher.getString(R.string.guide_shop_title))
                    .setDescription(launcher.getString(R.string.guide_shop_desc)));

            guide.setOverlay(new Overlay()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guide.cleanUp();
                            showOverGuide();
                        }
                    }));

            guide.playOn(shop);
        } else {
            showOverGuide();
        }
    }

    /**
     * Covers the selections list. onInstruction removes it 1.5 s after showing it, so it has no
     * click handler.
     */
    private void showResultGuide() {
        Analystics.onEvent(launcher, "guide_result");
        resultGuide = TourGuide.init(launcher).setToolTip(new ToolTip()
                .setGravity(Gravity.TOP)
                .setTitle(launcher.getString(R.string.guide_result_title))
                .setDescription(launcher.getString(R.string.guide_result_desc)));

        resultGuide.setOverlay(new Overlay().disableClick(true));
        resultGuide.playOn(launcher.findViewById(R.id.selections));
    }

    /**
     * Does nothing when the connect button is absent, leaving step and connectShown unchanged.
     */
    private void showConnectGuide() {
        final View btn = launcher.findViewById(R.id.btn_connect);

        if (btn != null) {
            connectShown = true;
            prefs.edit().putInt("step", 1).apply();
            Analystics.onEvent(launcher, "guide_connect");
            final TourGuide guide = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setTitle(launcher.getString(R.string.guide_connection_title))
                            .setDescription(launcher.getString(R.string.guide_connection_desc))
                    );

            // Tapping the overlay and a real connection both clean up and advance to the connected
            // hint. Each also clears the connection listener, so a later connection does not
            // repeat the advance.
            guide.setOverlay(new Overlay()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guide.cleanUp();
                            showConnectedGuide();
                            launcher.setOnConnectionListener((OnConnectionListener) null);
                        }
                    }));

            launcher.setOnConnectionListener(new OnConnectionListener() {
                @Override
                public void onConnect() {
                    guide.cleanUp();
                    showConnectedGuide();
                    launcher.setOnConnectionListener((OnConnectionListener) null);
                }
            });

            guide.playOn(btn);
        }
    }

    /**
     * Needs more than two children in selections and targets the third, index 2. The field stays
     * set until an overlay tap, an instruction with a non-empty pre part, or dismiss removes it;
     * whichever comes first nulls it and moves on.
     */
    private void showConnectedGuide() {
        ViewGroup selection = (ViewGroup) launcher.findViewById(R.id.selections);
        if (selection.getChildCount() > 2) {
            Analystics.onEvent(launcher, "guide_connected");
            connectedGuide = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setTitle(launcher.getString(R.string.guide_connected_title))
                            .setDescription(launcher.getString(R.string.guide_connected_desc))
                    );

            connectedGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (connectedGuide != null) {
                        connectedGuide.cleanUp();
                        connectedGuide = null;
                        showGoGuide();
                    }
                }
            }));
            connectedGuide.playOn(selection.getChildAt(2));
        } else {
            Analystics.onEvent(launcher, "guide_connect_failed");
        }
    }

    /**
     * Shows the go hint over the input display; a tap or dismiss cleans it up and opens the menu
     * step.
     */
    private void showGoGuide(){
        Analystics.onEvent(launcher, "guide_go");

        goGuide = TourGuide.init(launcher)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_go_title))
                        .setDescription(launcher.getString(R.string.guide_go_desc))
                );

        goGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goGuide != null) {
                    goGuide.cleanUp();
                    goGuide = null;
                    showMenuGuide();
                }
            }
        }));
        goGuide.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    /**
     * At step 0 the first instruction with a non-empty body removes the start hint and shows the
     * result hint. It schedules the connect hint at 500 ms, which records step 1, and removes the
     * result hint at 1500 ms.
     */
    public void onInstruction(Collection<Pipe> pipes, Instruction instruction) {
        int step = prefs.getInt("step", 0);
        if (!instruction.isBodyEmpty()) {
            if (startGuide != null) {
                startGuide.cleanUp();
                startGuide = null;
            }

            if (step == 0 && !resultShown){
                resultShown = true;
                showResultGuide();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectGuide();
                    }
                }, 500);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resultGuide != null){
                            resultGuide.cleanUp();
                            resultGuide = null;
                        }
                    }
                }, 1500);
            }
        }

        // An instruction with a non-empty pre part while the connected hint is up ends that hint
        // and advances to the go hint.
        if (connectedGuide != null && !instruction.isPreEmpty()) {
            connectedGuide.cleanUp();
            connectedGuide = null;
            showGoGuide();
        }

        // Resumes the connect hint after a restart at step 1, because checkStep returns for step 1
        // without showing anything.
        if (step == 1 && !connectShown) {
            showConnectGuide();
        }
    }

    /**
     * oldDesc only picks the description text and tags the analytics event. Tapping the overlay
     * starts two timers. One shows the enter hint after 1.5 s. The other is an add script for the
     * search site whose callback, 1 s after the script is entered, removes the enter hint if
     * present and moves to the remove step. Which fires first depends on how fast the script is
     * entered.
     */
    public void showDrawerGuide(boolean oldDesc) {
        View drawer = launcher.getDrawerView();
        if (drawer != null) {
            Analystics.onEvent(launcher, "guide_drawer:" + oldDesc);

            final TourGuide guide = TourGuide.init(launcher).setToolTip(new ToolTip()
                    .setGravity(Gravity.LEFT)
                    .setTitle(launcher.getString(R.string.guide_drawer_title))
                    .setDescription(launcher.getString(oldDesc ? R.string.guide_drawer_desc
                            : R.string.guide_drawer_desc_new)));

            guide.setOverlay(new Overlay()
                    .disableClick(true)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            guide.cleanUp();
                            final String url = VersionUtils.isChina() ?
                                    "http://www.bing.com/"
                                    : "http://www.google.com/";

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showEnterGuide();
                                }
                            }, 1500);

                            launcher.runScript(url + "->add", new OnEnterListener() {
                                @Override
                                public void onEnter() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (enterGuide != null) {
                                                enterGuide.cleanUp();
                                                enterGuide = null;
                                            }
                                            showRemoveGuide();
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    })
            );

            guide.playOn(drawer);
        } else {
            Analystics.onEvent(launcher, "guide_drawer_failed");
        }
    }

    /**
     * Returns true only for steps 0 and 1, and then returns before clearing guiding; every other
     * path returns false. A stored step of 3, for example, calls showRemoveGuide and returns
     * false. Step 5 or any unknown value shows nothing. When skipAll is set, step 5 is recorded so
     * the tour counts as finished.
     */
    boolean checkStep(){
        boolean showing = false;

        if (skipAll) {
            prefs.edit().putInt("step", 5).apply();
            guiding = false;
        } else {
            int step = prefs.getInt("step", 0);
            log("step: " + step);
            switch (step) {
                case 0:
                    showStartGuide();
                    return true;

                case 1:
                    return true;

                case 2:
                    showMenuGuide();
                    break;

                case 3:
                    showRemoveGuide();
                    break;

                case 4:
                    showShopGuide();
                    break;

                default:
                    break;
            }

            guiding = false;
        }

        return showing;
    }

    /**
     * Ends whichever of the connected, result or go hints is showing. Dismissing the connected
     * hint skips the go hint and opens the menu step after 500 ms; dismissing the go hint opens
     * the menu step at once.
     */
    public void dismiss() {
        if (connectedGuide != null) {
            connectedGuide.cleanUp();
            connectedGuide = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMenuGuide();
                }
            }, 500);
        }

        if (resultGuide != null){
            resultGuide.cleanUp();
            resultGuide = null;
        }

        if (goGuide != null){
            goGuide.cleanUp();
            goGuide = null;
            showMenuGuide();
        }
    }

}
