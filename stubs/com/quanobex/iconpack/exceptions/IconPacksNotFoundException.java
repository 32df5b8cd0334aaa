/*
 * Stand-in for the icon pack library's IconPacksNotFoundException: the asked-for icon pack is not
 * installed.
 */
package com.quanobex.iconpack.exceptions;

public class IconPacksNotFoundException extends Exception {

    public IconPacksNotFoundException(String message) {
        super(message);
    }
}
