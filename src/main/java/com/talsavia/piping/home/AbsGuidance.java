/*
 * Runs a first-run tutorial of tooltip overlays on the launcher and saves progress as an integer
 * "step" in private "guidance" preferences, so a restart resumes where the user left off.
 * showIfNeeded reads that step and starts the matching stage. showConnectTour saves step 1 and
 * hands off to the subclass's onConnected. showShopTour saves step 4 and, half a second later,
 * points at the "store" pipe. finishGuidance saves step 5, which ends the tutorial for good. Each
 * stage sends an analytics event whose name ends with getGuideName, so subclasses can be told
 * apart.
 */
package com.talsavia.piping.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import com.talsavia.piping.utils.Methods;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.common.Logger;

import general.analystics.Analystics;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.console.OnConnectionListener;

import talsavia.indi.piping.R;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public abstract class AbsGuidance {

    /**
     * Set to true only once showConnectTour has found its target view, and never reset here.
     * Subclasses read it so the connect tour is not started a second time by the same instance.
     */
    boolean connected = false;

    protected SharedPreferences prefs;
    protected ArisLauncher launcher;
    protected InternalConfigs configs;

    AbsGuidance(ArisLauncher launcher) {
        this.launcher = launcher;
        // All subclasses share one file and one key, so progress is a single value whatever the
        // guide name is.
        prefs = launcher.getSharedPreferences("guidance", Context.MODE_PRIVATE);
        configs = new InternalConfigs(launcher);
    }

    /**
     * A missing key gives 0, so a fresh install begins at the start tour.
     */
    int getStep(){
        return prefs.getInt("step", 0);
    }

    abstract void onInstruction(Instruction instruction);

    protected void log(String msg){
        Logger.d(this.getClass().getSimpleName(), msg);
    }

    /**
     * Package-visible so a subclass can dismiss it early. Whoever dismisses it also sets it to
     * null, which is what stops cleanUp from running twice.
     */
    TourGuide startTour;
    private void showStartTour() {
        Analystics.onEvent(launcher, "_start_" + getGuideName());

        startTour = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_start_title))
                        .setDescription(launcher.getString(R.string.guide_start_des)));
        startTour.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a repeat tap, or a subclass having already cleaned it up, so
                // onTourFinished runs at most once per tour.
                if (startTour != null) {
                    startTour.cleanUp();
                    startTour = null;
                    onTourFinished();
                }
            }
        }));

        startTour.playOn(launcher.findViewById(R.id.inputDisplay));
    }

    /**
     * No-op hook that runs after the start tour is dismissed by tapping its overlay.
     */
    protected void onTourFinished(){

    }

    TourGuide connectTour;
    void showConnectTour() {
        View view;
        // Input method 0 targets the connect button; any other value targets the keyboard's
        // placeholder view.
        if (configs.getInputMethod() == 0) {
            view = launcher.findViewById(R.id.btn_connect);
        }else{
            view = launcher.findViewById(R.id.btn_keyboard_connect_place_holder);
        }
        // Returning here before setting connected or the step lets a later call try again once the
        // view exists.
        if (view == null) return;

        connected = true;
        // The step is written before the tour appears, so if the app dies mid-tour, showIfNeeded
        // resumes at step 1.
        prefs.edit().putInt("step", 1).apply();
        Analystics.onEvent(launcher, "_connect_" + getGuideName());
        final TourGuide tour = TourGuide.init(launcher)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(new ToolTip().setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_connect_title))
                        .setDescription(launcher.getString(R.string.guide_connect_des)));
        // Tapping the overlay and a real connection run the same three steps. Clearing the
        // listener keeps a later connection from calling onConnected again.
        tour.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tour.cleanUp();
                onConnected();
                launcher.setConnectionListener(null);
            }
        }));

        launcher.setConnectionListener(new OnConnectionListener() {
            @Override
            public void onConnect() {
                tour.cleanUp();
                onConnected();
                launcher.setConnectionListener(null);
            }
        });

        tour.playOn(view);
    }

    abstract void onConnected();

    void showShopTour() {
        prefs.edit().putInt("step", 4).apply();
        Analystics.onEvent(launcher, "_shop_" + getGuideName());

        // new Handler() binds to the calling thread's Looper, so this must be called from such a
        // thread, normally the main one. Step 4 is saved before the delayed lookup runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = launcher.findPipeView("store");
                if (view == null) {
                    // If the store view is missing, the tutorial ends at once instead of waiting
                    // for a tap.
                    finishGuidance();
                }else{
                    // Result orientation 0 puts the tooltip above the view; any other value puts
                    // it to the left.
                    int gravity = configs.getResultOrientation() == 0 ? Gravity.TOP : Gravity.LEFT;

                    final TourGuide tourGuide = TourGuide.init(launcher)
                            .setPointer(new Pointer())
                            .setToolTip(new ToolTip().setGravity(gravity)
                                    .setTitle(launcher.getString(R.string.guide_shop_title))
                                    .setDescription(launcher.getString(R.string.guide_shop_des)));
                    tourGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tourGuide.cleanUp();
                            finishGuidance();
                        }
                    }));

                    tourGuide.playOn(view);
                }
            }
        }, 500);
    }

    private void finishGuidance() {
        // Step 5 matches no case in showIfNeeded, so nothing is shown on later launches.
        prefs.edit().putInt("step", 5).apply();
        Analystics.onEvent(launcher, "_over_" + getGuideName());
    }

    // steps: 0 start, 1 connect, 4 shop, 5 finished
    boolean showIfNeeded() {
        boolean showed = false;
        if (Methods.shouldSkipGuidance()) {
            // Skipping writes step 5 too, so the skip is remembered even if the skip rule changes
            // later.
            prefs.edit().putInt("step", 5).apply();
        }else{
            int step = getStep();
            log("step: " + step);
            switch (step){
                case 0:
                    showStartTour();
                    showed = true;
                    break;

                // Step 1 reports true but shows nothing here. SimpleGuidance.onInstruction
                // re-shows the connect tour while connected is false.
                case 1:
                    showed = true;
                    break;

                // Step 4 shows the shop tour but still returns false. Steps 2, 3, 5 and any other
                // value fall through and return false.
                case 4:
                    showShopTour();
                    break;
            }
        }

        return showed;
    }

    protected abstract String getGuideName();

    abstract void onResume();

    abstract void onEnter();
}
