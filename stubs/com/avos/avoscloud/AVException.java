/*
 * Stand-in for the LeanCloud SDK's AVException: why a local save or query failed.
 */
package com.avos.avoscloud;

public class AVException extends Exception {

    AVException(String message) {
        super(message);
    }
}
