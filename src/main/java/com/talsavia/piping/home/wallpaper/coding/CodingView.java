/*
 * Plays a live-wallpaper backdrop of source code typed out line by line in a faint CodingTextView
 * held inside a ScrollView. start() hands the fixed code text and two callbacks to startTyping, or
 * resumes typing if startTyping returns false. Each newline scrolls to the bottom so the latest
 * line stays in view, and the finish callback calls start() again so the typing loops. stop()
 * pauses typing, and the text colour and size setters go straight to the text view.
 */
package com.talsavia.piping.home.wallpaper.coding;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.talsavia.piping.utils.DisplayUtil;
import com.ss.aris.open.wallpaper.ILiveWallpaper;

public class CodingView extends ScrollView implements ILiveWallpaper, ILiveWallpaper.IText{

    /**
     * The only child of the ScrollView; every wallpaper call is passed on to it.
     */
    private CodingTextView textView;
    /**
     * Fixed text that is typed out; this class has no setter for it, so every CodingView types the
     * same text.
     */
    private String code = "structgroup_infoinit_groups = {.usage = ATOMIC_INIT(2)\n};\nstructgroup_info * groups_alloc(intgidsetsize) {\n  structgroup_info * group_info;\n  intnblocks;\n  inti;\n  nblocks = (gidsetsize + NGROUPS_PER_BLOCK - 1) / NGROUPS_PER_BLOCK;\n  /*Makesurewealwaysallocateatleastoneindirectblockpointer*/\n  nblocks = nblocks ? : 1;\n  group_info = kmalloc(sizeof( * group_info) + nblocks * sizeof(gid_t * ), GFP_USER);\n  if (!group_info)\n    returnNULL;\n  group_info - > ngroups = gidsetsize;\n  group_info - > nblocks = nblocks;\n  atomic_set( & group_info - > usage, 1);\n  if (gidsetsize <= NGROUPS_SMALL)\n    group_info - > blocks[0] = group_info - > small_block;\n  else {\n    for (i = 0; i < nblocks; i++) {\n      gid_t * b;\n      b = (void * ) __get_free_page(GFP_USER);\n      if (!b)\n        gotoout_undo_partial_alloc;\n      group_info - > blocks[i] = b;\n    }\n  }\n  returngroup_info;\n  out_undo_partial_alloc:\n    while (--i >= 0) {\n      free_page((unsignedlong) group_info - > blocks[i]);\n    }\n  kfree(group_info);\n  returnNULL;\n}\nEXPORT_SYMBOL(groups_alloc);\nvoidgroups_free(structgroup_info * group_info) {\n    if (group_info - > blocks[0] != group_info - > small_block) {\n      inti;\n      for (i = 0; i < group_info - > nblocks; i++)\n        structgroup_infoinit_groups = {.usage = ATOMIC_INIT(2)\n        };\n      structgroup_info * groups_alloc(intgidsetsize) {\n        structgroup_info * group_info;\n        intnblocks;\n        inti;\n        nblocks = (gidsetsize + NGROUPS_PER_BLOCK - 1) / NGROUPS_PER_BLOCK;\n        /*Makesurewealwaysallocateatleastoneindirectblockpointer*/\n        nblocks = nblocks ? : 1;\n        group_info = kmalloc(sizeof( * group_info) + nblocks * sizeof(gid_t * ), GFP_USER);\n        if (!group_info)\n          returnNULL;\n        group_info - > ngroups = gidsetsize;\n        group_info - > nblocks = nblocks;\n        atomic_set( & group_info - > usage, 1);\n        if (gidsetsize <= NGROUPS_SMALL)\n          group_info - > blocks[0] = group_info - > small_block;\n        else {\n          for (i = 0; i < nblocks; i++) {\n            gid_t * b;\n            b = (void * ) __get_free_page(GFP_USER);\n            if (!b)\n              gotoout_undo_partial_alloc;\n            group_info - > blocks[i] = b;\n          }\n        }\n        returngroup_info;\n        out_undo_partial_alloc:\n          while (--i >= 0) {\n            free_page((unsignedlong) group_info - > blocks[i]);\n          }\n        kfree(group_info);\n        returnNULL;\n      }\n      EXPORT_SYMBOL(groups_alloc);\n      voidgroups_free(structgroup_info * group_info) {\n          if (group_info - > blocks[0] != group_info - > small_block) {\n            inti;\n            for (i = 0; i < group_info - > nblocks; i++)\n              structgroup_infoinit_groups = {.usage = ATOMIC_INIT(2)\n              };\n            structgroup_info * groups_alloc(intgidsetsize) {\n              structgroup_info * group_info;\n              intnblocks;\n              inti;\n              nblocks = (gidsetsize + NGROUPS_PER_BLOCK - 1) / NGROUPS_PER_BLOCK;\n              /*Makesurewealwaysallocateatleastoneindirectblockpointer*/\n              nblocks = nblocks ? : 1;\n              group_info = kmalloc(sizeof( * group_info) + nblocks * sizeof(gid_t * ), GFP_USER);\n              if (!group_info)\n                returnNULL;\n              group_info - > ngroups = gidsetsize;\n              group_info - > nblocks = nblocks;\n              atomic_set( & group_info - > usage, 1);\n              if (gidsetsize <= NGROUPS_SMALL)\n                group_info - > blocks[0] = group_info - > small_block;\n              else {\n                for (i = 0; i < nblocks; i++) {\n                  gid_t * b;\n                  b = (void * ) __get_free_page(GFP_USER);\n                  if (!b)\n                    gotoout_undo_partial_alloc;\n                  group_info - > blocks[i] = b;\n                }\n              }\n              returngroup_info;\n              out_undo_partial_alloc:\n                while (--i >= 0) {\n                  free_page((unsignedlong) group_info - > blocks[i]);\n                }\n              kfree(group_info);\n              returnNULL;\n            }\n            EXPORT_SYMBOL(groups_alloc);\n            voidgroups_free(structgroup_info * group_info) {\n                if (group_info - > blocks[0] != group_info - > small_block) {\n                  inti;\n                  for (i = 0; i < group_info - > nblocks; i++)\n                    echo('HelloWorld');";

    public CodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setScrollBarSize exists only from JELLY_BEAN on. A size of 0 hides the scroll bar while
        // the view scrolls down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            setScrollBarSize(0);
        }

        // The same AttributeSet is given to the child, so the attributes set on the ScrollView
        // apply to the text view too.
        textView = new CodingTextView(context, attrs);
        // An alpha of 0.18 keeps the code faint behind the rest of the screen.
        textView.setAlpha(0.18f);
        // 30 dp of left padding, converted to pixels; the other sides have none.
        textView.setPadding((int) DisplayUtil.dpToPx(context, 30), 0, 0, 0);
        // A ScrollView takes a single child.
        addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public void setTextSize(float px) {
        // The value is passed on unchanged, and CodingTextView decides which unit it is read in.
        textView.setTextSize(px);
    }

    @Override
    public void start() {
        // Restart typing from the beginning when finished; otherwise resume the current run
        if (!textView.startTyping(code, new CodingTextView.OnNewlineCallback() {
            @Override
            public void onNewline() {
                // Runs on each newline and scrolls to the bottom so the line being typed stays
                // visible as the text grows.
                fullScroll(View.FOCUS_DOWN);
            }
        }, new CodingTextView.OnFinishCallback() {
            @Override
            public void onFinish() {
                // Loops the animation by calling start() again; whether that starts a new run or
                // resumes one depends on what startTyping returns then.
                start();
            }
        })){

            // Reached when startTyping returns false. New callback objects are still built on
            // every start() call.
            textView.resumeTyping();
        }
    }

    @Override
    public void stop() {
        // Pauses typing but leaves the typed text and the scroll position in place, so the next
        // start() can resume from there.
        textView.pauseTyping();
    }
}
