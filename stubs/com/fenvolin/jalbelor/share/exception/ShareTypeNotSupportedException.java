// Stand-in for the share module's error: the builder cannot share to this target.
package com.fenvolin.jalbelor.share.exception;

public class ShareTypeNotSupportedException extends Exception {
    public ShareTypeNotSupportedException(String message) {
        super(message);
    }
}
