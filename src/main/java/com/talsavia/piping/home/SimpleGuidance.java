/*
 * The "simple" tutorial, which chains tours from launcher events. The first instruction with a
 * non-empty body at step 0 shows the result tour, starts the connect tour 1200 ms later and
 * removes the result tour at 2400 ms. onConnected points at the third result, then the go tour
 * points at the input line. onEnter clears whichever of these tours is open and moves on to the
 * shop tour.
 */
package com.talsavia.piping.home;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.pipes.entity.Instruction;

import general.analystics.Analystics;

import talsavia.indi.piping.R;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

class SimpleGuidance extends AbsGuidance {

    /**
     * Per-instance flags that are not saved; a new instance starts with both false.
     */
    private boolean shopShown = false;
    private boolean resultShown = false;

    SimpleGuidance(ArisLauncher launcher) {
        super(launcher);
    }

    @Override
    public void onInstruction(Instruction instruction) {
        int step = getStep();

        // Any instruction with a non-empty body dismisses the start tour, at every step.
        if (!instruction.isBodyEmpty()){
            if (startTour != null) {
                startTour.cleanUp();
                startTour = null;
            }
            // resultShown stops later instructions from scheduling the result and connect tours
            // again.
            if (step == 0 && !resultShown) {
                resultShown = true;

                showResultTour();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showConnectTour();
                    }
                }, 1200);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (resultTour != null) {
                            resultTour.cleanUp();
                            resultTour = null;
                        }
                    }
                }, 2400);
            }
        }

        // Here connectTour is the "connected" tour set in onConnected. Typing a non-empty pre part
        // dismisses it and moves the user to the go tour.
        if (connectTour != null && !instruction.isPreEmpty()){
            connectTour.cleanUp();
            connectTour = null;
            showGoTour();
        }

        // Covers a resume at step 1, where showIfNeeded showed nothing. The connected flag keeps
        // this from repeating on every instruction.
        if (!connected && step == 1) showConnectTour();
    }

    @Override
    protected String getGuideName() {
        return "simple";
    }

    @Override
    void showShopTour() {
        // onEnter, the go tour tap and the onConnected fallback can all get here. onEnter may
        // arrive twice, once directly and once 500 ms later, so only the first call does anything.
        if (!shopShown) {
            shopShown = true;
            super.showShopTour();
        }
    }

    @Override
    void onResume() {
    }

    @Override
    public void onEnter() {
        boolean show = false;
        if (connectTour != null){
            show = true;
            connectTour.cleanUp();
            connectTour = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShopTour();
                }
            }, 500);
        }

        if (goTour != null) {
            show = true;
            goTour.cleanUp();
            goTour = null;
        }

        if (show) showShopTour();

        if (resultTour != null) {
            resultTour.cleanUp();
            resultTour = null;
        }
    }

    private TourGuide resultTour;
    private void showResultTour() {
        Analystics.onEvent(launcher, "_result");

        resultTour = TourGuide.init(launcher)
                .setToolTip(new ToolTip()
                        .setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_result_title))
                        .setDescription(launcher.getString(R.string.guide_result_des)));
        // Taps cannot dismiss this overlay; only the 2400 ms timer or onEnter removes it.
        resultTour.setOverlay(new Overlay().disableClick(true));

        // The view is found by tag: "selections_h" for orientation 0, otherwise "selections_v".
        boolean horizontal = configs.getResultOrientation() == 0;
        View result = launcher.findViewById(android.R.id.content).findViewWithTag(
                "selections_" + (horizontal ? "h" : "v"));
        resultTour.playOn(result);
    }

    @Override
    protected void onConnected() {
        final ViewGroup selections = (ViewGroup) launcher.findViewById(R.id.selections);
        // The tour points at index 2, so at least three children are needed. With 3 children the
        // third is highlighted; with 2 the flow falls back to the shop tour.
        if (selections.getChildCount() > 2) {
            Analystics.onEvent(launcher, "_connected_" + getGuideName());

            connectTour = TourGuide.init(launcher)
                    .with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip().setGravity(Gravity.TOP)
                            .setTitle(launcher.getString(R.string.guide_connected_title))
                            .setDescription(launcher.getString(R.string.guide_connected_des)));
            connectTour.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectTour != null) {
                        connectTour.cleanUp();
                        connectTour = null;

                        showGoTour();
                    }
                }
            }));

            connectTour.playOn(selections.getChildAt(2));
        }else{
            Analystics.onEvent(launcher, "_connect_failed_" + getGuideName());
            showShopTour();
        }
    }

    private TourGuide goTour;
    private void showGoTour() {
        Analystics.onEvent(launcher, "_go_" + getGuideName());

        goTour = TourGuide.init(launcher)
                .with(TourGuide.Technique.Click)
                .setPointer(new Pointer())
                .setToolTip(new ToolTip().setGravity(Gravity.TOP)
                        .setTitle(launcher.getString(R.string.guide_go_title))
                        .setDescription(launcher.getString(R.string.guide_go_des)));

        goTour.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goTour != null) {
                    goTour.cleanUp();

                    showShopTour();
                }
            }
        }));

        goTour.playOn(launcher.findViewById(R.id.inputDisplay));
    }
}
