/*
 * A serializable pair of a target url and a preview image, copied from a BaseEntity so it can
 * travel in fragment arguments; equality compares url only.
 */
package com.talsavia.piping.store.banner;

import indi.shinado.piping.downloadable.BaseEntity;

import java.io.Serializable;

public class BannerItem implements Serializable{
    public String url;
    public String preview;

    public BannerItem(BaseEntity e) {
        this.url = e.url;
        this.preview = e.preview;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof BannerItem)) return false;
        return url.equals(((BannerItem) obj).url);
    }
}
