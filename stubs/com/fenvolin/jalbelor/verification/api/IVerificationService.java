// Stand-in for the verification module's service ("VerificaitonService").
package com.fenvolin.jalbelor.verification.api;

import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.shop.management.model.Verification;

public interface IVerificationService {
    void requestVerificationInfo(Callback.CommonCallback<Verification> callback);

    /** The web page of the member (real-name) certification. */
    String getMemberCertifyUrl();
}
