/*
 * Runs a first-use walkthrough of the launcher as a chain of TourGuide tooltips. Progress is kept
 * as an int "step" in private "guidance" preferences, so a later launch can resume through
 * advance. At step 0 the start tip shows; onInstruction then reacts to typed input with the result
 * and connect tips, and a connection or a tap leads on to the connected and go tips. dismissTours
 * moves to the drawer step, and from there timers and script callbacks chain the drawer, enter,
 * remove and shop tips until finishGuide stores step 5. Each tip is logged through Analystics, and
 * active tells callers whether guiding is still on.
 */
package com.talsavia.piping.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.talsavia.piping.home.ArisLauncher;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.util.VersionUtils;

import general.analystics.Analystics;

import indi.shinado.piping.console.OnConnectionListener;

import talsavia.indi.piping.R;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class Guidance {

    /**
     * Starts true, so a new instance counts as guiding before advance runs. Only finishGuide and
     * advance clear it, and isGuiding reports it.
     */
    private boolean active = true;
    /**
     * Only tours that other methods must clean up later are kept in fields; tours that are
     * finished within one method stay local.
     */
    private TourGuide
            startTour,
            goTour,
            resultTour,
            connectedTour, enterTour;
    private ArisLauncher launcher;
    private SharedPreferences prefs;
    /**
     * Per-instance guards that are not stored in preferences. introShown stops the result and
     * connect pair from repeating at step 0, and connectStarted stops onInstruction from reopening
     * the connect tip at step 1.
     */
    private boolean introShown = false, connectStarted = false;

    public Guidance(ArisLauncher launcher) {
        this.launcher = launcher;
        prefs = launcher.getSharedPreferences("guidance", Context.MODE_PRIVATE);
    }

    private void logState(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    /**
     * Shows the step 0 tip over the input line. It goes away on an overlay tap or when
     * onInstruction sees the first non-empty body. The step is not written here, so it stays 0
     * until showConnectTour stores 1.
     */
    private void showStartTour() {
        Analystics.logEvent(launcher, "guide_start");
        startTour = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_start_title))
                        .setDescription(launcher.getString(R.string.guide_start_desc)));
        startTour.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTour.cleanUp();
                startTour = null;
            }
        }));
        startTour.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    private void openDrawerStep() {
        // Step 2 is stored before the drawer check, so a restart resumes here through advance even
        // when the drawer view is missing and nothing is shown.
        prefs.edit().putInt("step", 2).apply();
        Analystics.logEvent(launcher, "guide_drawer");
        View v = launcher.getDrawerView();
        if (v == null) {
            Analystics.logEvent(launcher, "guide_drawer_failed");
        } else {
            final Handler handler = new Handler();
            // Opens the drawer after 300 ms, then waits another 400 ms before placing the drawer
            // tip. Passing false picks guide_drawer_desc_new as the description.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    launcher.openDrawer();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Guidance.this.showDrawerTip(false);
                        }
                    }, 400);
                }
            }, 300);
        }
    }

    private void finishGuide() {
        // Step 5 matches no case in advance, so a later advance only clears active and returns
        // false.
        prefs.edit().putInt("step", 5).apply();
        Analystics.logEvent(launcher, "guide_over");
        active = false;
    }

    /**
     * Step 3 points at item view 3. A tap runs the site name followed by "->rm" as a script, and
     * the shop tip follows 1000 ms after that script is entered. Without item 3, it goes straight
     * to the shop step.
     */
    private void showRemoveTour() {
        prefs.edit().putInt("step", 3).apply();
        final View v = launcher.getItemView(3);
        if (v != null) {
            Analystics.logEvent(launcher, "guide_remove");
            final TourGuide tg = TourGuide.init(launcher).setToolTip(new ToolTip()
                    .setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)
                    .setTitle(launcher.getString(R.string.guide_remove_title))
                    .setDescription(launcher.getString(R.string.guide_remove_desc)));
            tg.setOverlay(new Overlay().disableClick(true).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The site name depends on VersionUtils.isChina, matching the choice made in
                    // showDrawerTip.
                    String siteName = VersionUtils.isChina() ? "bing" : "google";
                    Guidance.this.launcher.runScript(siteName + "->rm", new OnEnterListener() {
                        @Override
                        public void onEnter() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showShopTour();
                                }
                            }, 1000);
                        }
                    });
                    // The tip is cleaned up right after runScript starts, not when onEnter fires.
                    tg.cleanUp();
                }
            }));
            tg.playOn(v);
        }else{
            showShopTour();
        }
    }

    private void showEnterTour(){
        ViewGroup vg = (ViewGroup) launcher.findViewById(R.id.selections);
        // Needs at least two rows in the selections list and points at the second one (index 1).
        // With fewer rows it only logs a failure, enterTour stays null, and the later cleanup in
        // showDrawerTip skips it.
        if (vg.getChildCount() > 1) {
            Analystics.logEvent(launcher, "guide_enter");
            enterTour = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setDescription(launcher.getString(R.string.guide_enter)));
            enterTour.setOverlay(new Overlay());
            enterTour.playOn(vg.getChildAt(1));
        } else {
            Analystics.logEvent(launcher, "guide_enter_failed");
        }
    }

    private void showShopTour() {
        // Step 4 puts a tip on item view 19. If there is no such view, the guide finishes at once.
        prefs.edit().putInt("step", 4).apply();
        Analystics.logEvent(launcher, "guide_shop");
        View v = launcher.getItemView(19);
        if (v != null) {
            final TourGuide tg = TourGuide.init(launcher)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.BOTTOM)
                            .setTitle(launcher.getString(R.string.guide_shop_title))
                            .setDescription(launcher.getString(R.string.guide_shop_desc)));
            tg.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tg.cleanUp();
                    finishGuide();
                }
            }));
            tg.playOn(v);
            // The overlay click and the 3000 ms timer both call finishGuide; the timer only while
            // the step is still 4, so a tap first leaves it nothing to do.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (prefs.getInt("step", 0) == 4) {
                        tg.cleanUp();
                        Guidance.this.finishGuide();
                    }
                }
            }, 3000);
        } else {
            finishGuide();
        }
    }

    /**
     * Tip over the selections list, shown when the first input arrives. onInstruction removes it
     * 1500 ms later, and dismissTours can remove it sooner.
     */
    private void showResultTour() {
        Analystics.logEvent(launcher, "guide_result");
        resultTour = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_result_title))
                        .setDescription(launcher.getString(R.string.guide_result_desc)));
        resultTour.setOverlay(new Overlay().disableClick(true));
        resultTour.playOn(launcher.findViewById(R.id.selections));
    }

    /**
     * Stores step 1 before the tip shows. An overlay tap or the launcher's connection callback,
     * whichever comes first, removes the tip, moves to the connected tip and clears the listener,
     * so a later connection does not trigger it again.
     */
    private void showConnectTour() {
        connectStarted = true;
        prefs.edit().putInt("step", 1).apply();
        Analystics.logEvent(launcher, "guide_connect");
        final TourGuide tg = TourGuide.init(launcher)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_connection_title))
                        .setDescription(launcher.getString(R.string.guide_connection_desc)));
        tg.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tg.cleanUp();
                showConnectedTour();
                launcher.setOnConnectionListener(null);
            }
        }));
        launcher.setOnConnectionListener(new OnConnectionListener() {
            @Override
            public void onConnect() {
                tg.cleanUp();
                showConnectedTour();
                launcher.setOnConnectionListener(null);
            }
        });
        tg.playOn(launcher.findViewById(R.id.btn_connect));
    }

    private void showConnectedTour() {
        ViewGroup vg = (ViewGroup) launcher.findViewById(R.id.selections);
        // Needs at least three rows in selections and points at the third one (index 2). Otherwise
        // it only logs, leaving connectedTour null, so onInstruction and dismissTours skip it.
        if (vg.getChildCount() > 2) {
            Analystics.logEvent(launcher, "guide_connected");
            connectedTour = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setGravity(Gravity.TOP)
                            .setTitle(launcher.getString(R.string.guide_connected_title))
                            .setDescription(launcher.getString(R.string.guide_connected_desc)));
            connectedTour.setOverlay(new Overlay());
            connectedTour.playOn(vg.getChildAt(2));
        } else {
            Analystics.logEvent(launcher, "guide_connect_failed");
        }
    }

    /**
     * Last tip of the connection part, placed over the input line. dismissTours removes it and
     * then opens the drawer step.
     */
    private void showGoTour() {
        Analystics.logEvent(launcher, "guide_go");
        goTour = TourGuide.init(launcher)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_go_title))
                        .setDescription(launcher.getString(R.string.guide_go_desc)));
        goTour.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    /**
     * Reacts to each instruction while guiding. Example: at step 0 the first non-empty body
     * removes the start tip, shows the result tip at once, shows the connect tip at 500 ms and
     * removes the result tip at 1500 ms.
     */
    public void onInstruction(final Instruction ins) {
        int step = prefs.getInt("step", 0);
        if (!ins.isBodyEmpty()) {
            if (startTour != null) {
                startTour.cleanUp();
                startTour = null;
            }
            if (step == 0 && !introShown) {
                introShown = true;
                showResultTour();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectTour();
                    }
                }, 500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resultTour != null) {
                            resultTour.cleanUp();
                            resultTour = null;
                        }
                    }
                }, 1500);
            }
        }

        // Once the connected tip is up, the first instruction with a non-empty pre part replaces
        // it with the go tip.
        if (connectedTour != null && !ins.isPreEmpty()) {
            connectedTour.cleanUp();
            connectedTour = null;
            showGoTour();
        }

        // Covers a restart at step 1: connectStarted is false in a new instance, so the connect
        // tip comes back on the next instruction.
        if (step == 1 && !connectStarted) {
            showConnectTour();
        }
    }

    /**
     * isCN picks between two descriptions; the drawer step passes false. Tapping the overlay runs
     * the chosen site followed by "->add" as a script and shows the enter tip after 1500 ms. Once
     * the script is entered, it waits 1000 ms, removes the enter tip and moves to the remove step.
     */
    public void showDrawerTip(final boolean isCN) {
        final View v = launcher.getDrawerView();
        if (v != null) {
            Analystics.logEvent(launcher, "guide_drawer:" + isCN);
            final TourGuide tg = TourGuide.init(launcher).setToolTip(new ToolTip()
                    .setGravity(Gravity.LEFT)
                    .setTitle(launcher.getString(R.string.guide_drawer_title))
                    .setDescription(launcher.getString(isCN ? R.string.guide_drawer_desc : R.string.guide_drawer_desc_new)));
            tg.setOverlay(new Overlay().disableClick(true).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tg.cleanUp();
                    String siteName = VersionUtils.isChina() ? "http://www.bing.com/" : "http://www.google.com/";
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This timer runs regardless of the script, so the enter tip can
                            // appear before or after onEnter's 1000 ms cleanup, depending on when
                            // the script is entered.
                            showEnterTour();
                        }
                    }, 1500);
                    Guidance.this.launcher.runScript(siteName + "->add", new OnEnterListener() {
                        @Override
                        public void onEnter() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (enterTour != null){
                                        enterTour.cleanUp();
                                        enterTour = null;
                                    }
                                    showRemoveTour();
                                }
                            }, 1000);
                        }
                    });
                }
            }));
            tg.playOn(v);
        } else {
            Analystics.logEvent(launcher, "guide_drawer_failed");
        }
    }

    /**
     * Called to decide whether guiding continues. Steps 0 and 1 return true and leave active on.
     * Steps 2 to 4 replay their tour but still clear active and return false, as do 5 and any
     * other value.
     */
    public boolean advance() {
        int step = prefs.getInt("step", 0);
        logState("step: " + step);
        switch (step) {
            case 0:
                showStartTour();
                return true;
            // Step 1 shows nothing here; the connect tip returns on the next instruction through
            // onInstruction.
            case 1:
                return true;
            case 2:
                openDrawerStep();
                break;
            case 3:
                showRemoveTour();
                break;
            case 4:
                showShopTour();
                break;
        }
        active = false;
        return false;
    }

    /**
     * Removes any open tips from the connection part. Closing the connected tip opens the drawer
     * step after 500 ms, closing the go tip opens it at once, and the result tip is only removed.
     */
    public void dismissTours() {
        if (connectedTour != null) {
            connectedTour.cleanUp();
            connectedTour = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openDrawerStep();
                }
            }, 500);
        }

        if (resultTour != null) {
            resultTour.cleanUp();
            resultTour = null;
        }

        if (goTour != null) {
            goTour.cleanUp();
            goTour = null;
            openDrawerStep();
        }
    }

    public boolean isGuiding() {
        logState("in guidance: " + active);
        return active;
    }
}
