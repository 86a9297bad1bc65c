// Stand-in for the share module's error: the share info for a target could not be made (e.g. no target).
package com.fenvolin.jalbelor.share.exception;

public class ShareTypeFactoryException extends Exception {
    public ShareTypeFactoryException(String message) {
        super(message);
    }
}
