package com.ss.aris.open.console.text;

/**
 * How a text is typed out: milliseconds per character (speed), before starting, at each new
 * line and after the end; appendString types it on after the current text instead of a new line.
 */
public class TypingOption {

    public int speed = 20;
    public int delayOnStart = 0;
    public int delayOnNewLine = 50;
    public int delayOnFinish = 0;
    public boolean appendString = false;

    public TypingOption() {
    }

    public TypingOption(int speed) {
        this.speed = speed;
    }

    public TypingOption(int speed, int delayOnFinish) {
        this.speed = speed;
        this.delayOnFinish = delayOnFinish;
    }
}
