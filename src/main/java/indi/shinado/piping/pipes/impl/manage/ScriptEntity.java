package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * An alias: a stored script ("pipe://id=../exe=..") under a name; the alias pipe offers each one.
 * A script from the store (server id sId) carries its script as the entry's url.
 */
@Table(name = "ScriptEntity")
public class ScriptEntity extends PayableDownloadable {

    @Column(name = "sId")
    public int sId;

    @Column(name = "script")
    public String script;

    @Column(name = "description")
    public String desc;

    @Column(name = "searchable")
    public boolean isSearchable = true;

    /** Position in the desk menu. */
    @Column(name = "displayOrder")
    public int order;

    /** Store state: whether the script is already stored here. */
    public boolean installed;

    public ScriptEntity() {
    }

    public ScriptEntity(String script, String name) {
        this.script = script;
        this.name = name;
    }

    public ScriptEntity(BaseEntity entity) {
        super(entity);
        sId = entity.sid;
        script = entity.url;
        desc = entity.introduction;
    }

    public ScriptEntity(ScriptEntityLegacy legacy) {
        this(legacy.getScript(), legacy.name);
    }

    /** The stored script with this server id, or null. */
    @Override
    public ScriptEntity getById(int sId) {
        return new Select().from(ScriptEntity.class).where("sId = ?", sId).executeSingle();
    }

    /** Stores the desk-menu position of the aliases with this script. */
    public static void saveOrder(String script, int order) {
        for (ScriptEntity entity : new Select().from(ScriptEntity.class).where("script = ?", script).<ScriptEntity>execute()) {
            entity.order = order;
            entity.save();
        }
    }
}
