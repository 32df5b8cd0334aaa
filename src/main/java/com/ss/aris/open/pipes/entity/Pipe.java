package com.ss.aris.open.pipes.entity;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.BasePipe;

/**
 * One search result: an item of a base pipe (an app, a contact, an action). The id is the base
 * pipe's id, the executable tells the base pipe which item to run. Two pipes are equal when both
 * match. Once found for typed input it carries that instruction and the pipe chained before it.
 */
public class Pipe implements Parcelable {

    private int id;
    private String displayName;
    private SearchableName searchableName;
    private String executable;
    private BasePipe basePipe;
    private Instruction instruction;
    private PreviousPipes previous = new PreviousPipes(null);
    /** Set for an app pipe that a notification belongs to. */
    public PendingIntent pendingIntent;

    public Pipe(int id, String displayName, SearchableName searchableName, String executable) {
        this.id = id;
        this.displayName = displayName;
        this.searchableName = searchableName;
        this.executable = executable;
    }

    public Pipe(Pipe pipe) {
        this(pipe.id, pipe.displayName, pipe.searchableName, pipe.executable);
        basePipe = pipe.basePipe;
        instruction = pipe.instruction;
        previous = pipe.previous;
        pendingIntent = pipe.pendingIntent;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public SearchableName getSearchableName() {
        return searchableName;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public BasePipe getBasePipe() {
        return basePipe;
    }

    public void setBasePipe(BasePipe basePipe) {
        this.basePipe = basePipe;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public PreviousPipes getPrevious() {
        return previous;
    }

    public void setPrevious(Pipe pipe) {
        previous = new PreviousPipes(pipe);
    }

    /** Runs the pipe (after the pipes chained before it); its output goes to the console. */
    public void startExecution() {
        basePipe.startExecution(this);
    }

    /** Shows this pipe's icon (its base pipe's choice) in the layout's icon view. */
    public void displayIcon(FolderItemLayout layout) {
        ImageView icon = layout.getIconView();
        if (icon != null && basePipe != null) basePipe.displayIcon(this, icon);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pipe)) return false;
        Pipe p = (Pipe) o;
        return id == p.id && executable.equals(p.executable);
    }

    @Override
    public int hashCode() {
        return 31 * id + executable.hashCode();
    }

    @Override
    public String toString() {
        return displayName;
    }

    /** The pipe chained before a pipe: get() gives it, or null when there is none. */
    public static class PreviousPipes {
        private final Pipe pipe;

        PreviousPipes(Pipe pipe) {
            this.pipe = pipe;
        }

        public Pipe get() {
            return pipe;
        }

        public boolean isEmpty() {
            return pipe == null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(displayName);
        dest.writeString(searchableName.toString());
        dest.writeString(executable);
    }

    public static final Creator<Pipe> CREATOR = new Creator<Pipe>() {
        @Override
        public Pipe createFromParcel(Parcel in) {
            return new Pipe(in.readInt(), in.readString(), new SearchableName(in.readString()), in.readString());
        }

        @Override
        public Pipe[] newArray(int size) {
            return new Pipe[size];
        }
    };
}
