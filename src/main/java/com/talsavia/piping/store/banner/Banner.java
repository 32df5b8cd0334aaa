/*
 * Holds a serializable copy of a downloadable entity's url and preview, taken from it at
 * construction.
 */
package com.talsavia.piping.store.banner;

import indi.shinado.piping.downloadable.GeneralEntity;

import java.io.Serializable;

public class Banner implements Serializable{
    public String url;
    public String preview;

    public Banner(GeneralEntity e){
        url = e.url;
        preview = e.preview;
    }
}
