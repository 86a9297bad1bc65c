// Stand-in for the shop module's verification state ({"verify_detail":{"status":1,"cert_status":3}}).
package com.fenvolin.jalbelor.shop.management.model;

public class Verification {
    public VerifyDetail verify_detail;

    public VerifyDetail getVerify_detail() { return verify_detail; }

    public static class VerifyDetail {
        /** 1: real-name verified. */
        public int status;
        /** 3: credentials still to be committed. */
        public int cert_status;

        public int getStatus() { return status; }
        public int getCert_status() { return cert_status; }
    }
}
