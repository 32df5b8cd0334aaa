package indi.shinado.piping.pipes.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A pipe installed from the store, stored under its server id cId.
 */
@Table(name = "PipeEntity")
public class PipeEntity extends Model {

    @Column(name = "cId")
    public int cId;

    @Column(name = "name")
    public String name;

    @Column(name = "description")
    public String description;

    /** The stored pipe with this server id, or null. */
    public PipeEntity getById(int cId) {
        return new Select().from(PipeEntity.class).where("cId = ?", cId).executeSingle();
    }

    public String getDescription() {
        return description;
    }
}
