package com.talsavia.piping.home.folder;

/**
 * Lets callers turn sliding on or off and reset the slide state separately.
 */
public interface Slideable {

    void setSlideEnabled(boolean enabled);

    void resetSlide();

}
