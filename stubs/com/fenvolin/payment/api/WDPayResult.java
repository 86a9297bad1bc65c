// Stand-in for the payment module's result of the pay page (extra "result"); the payment stand-in pays nothing.
package com.fenvolin.payment.api;

import java.io.Serializable;

public class WDPayResult implements Serializable {
    /** 0 paid; anything else not paid. */
    public int resultCode;
    public String message;
    public String extra;
}
