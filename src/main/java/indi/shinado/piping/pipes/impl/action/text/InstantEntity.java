package indi.shinado.piping.pipes.impl.action.text;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An instant-run entry: a script (executable) offered under a name; type tells its kind, index
 * its place in the list. Entries with the same executable are equal.
 */
@Table(name = "InstantEntity")
public class InstantEntity extends Model implements MultiItemEntity {

    @Column(name = "cExecutable")
    public String executable;

    @Column(name = "cName")
    public String name;

    @Column(name = "cType")
    public int type;

    @Column(name = "cIndex")
    public int index;

    public InstantEntity() {
    }

    public InstantEntity(String executable, String name, int type) {
        this.executable = executable;
        this.name = name;
        this.type = type;
    }

    public InstantEntity(String executable, String name, int type, int index) {
        this(executable, name, type);
        this.index = index;
    }

    /** Writes the changed fields of a saved entry. */
    public void update() {
        save();
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InstantEntity && executable.equals(((InstantEntity) o).executable);
    }

    @Override
    public int hashCode() {
        return executable.hashCode();
    }
}
