// Stand-in for the app base's error for push/link data that cannot make a page jump.
package com.fenvolin.jalbelor.base.jump;

public class JumpParamsException extends Exception {
    public JumpParamsException(String message) {
        super(message);
    }
}
