package indi.shinado.piping.pipes.entity;

import com.activeandroid.query.Select;

import indi.shinado.piping.downloadable.BaseEntity;

public class PipesDAO {

    /**
     * Returns the first row whose cId matches, or null when none does; hasPipe answers
     * without loading the row.
     */
    public static PipeEntity getPipe(long cId) {
        return new Select().from(PipeEntity.class).where("cId = ?", cId).executeSingle();
    }

    public static boolean hasPipe(long cId) {
        return new Select().from(PipeEntity.class).where("cId = ?", cId).exists();
    }

    public static BaseEntity findBaseEntityBySId(long sId) {
        return new Select().from(BaseEntity.class).where("sId = ?", sId).executeSingle();
    }
}
