package indi.shinado.piping.pipes.entity;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A pipe from the store: its file holds the class (className) to load; installed pipes are
 * stored under their server id (column cId).
 */
@Table(name = "PipeEntity")
public class PipeEntity extends PayableDownloadable {

    public PipeEntity() {
    }

    public PipeEntity(BaseEntity entity) {
        super(entity);
    }

    /** The stored pipe with this server id, or null. */
    @Override
    public PipeEntity getById(int cId) {
        return new Select().from(PipeEntity.class).where("cId = ?", cId).executeSingle();
    }

    public String getDescription() {
        return introduction;
    }

    @Override
    protected String getPrefix() {
        return "pipe";
    }

    @Override
    protected String getSuffix() {
        return ".pipe";
    }
}
