// Stand-in for the app network library's request error: why an HTTP/API request failed.
package com.fenvolin.jalbelor.network.api;

public interface IRequestError {
    /** The answer's status code (API error), or -1 for a transport/parse failure. */
    int getErrorCode();

    String getErrorMsg();

    /** True when the server answered with a status code other than 0. */
    boolean isApiError();

    /** The whole answer body as text ("" when none came). */
    String getALLResult();
}
