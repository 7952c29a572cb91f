// Stand-in for the PayUmoney SDK (not served): PayUmoneySdkInitializer with its PaymentParam and
// PaymentParam.Builder, under the shrunk names the app calls.
package com.payumoney.core;

import android.text.TextUtils;

import java.util.HashMap;

public class d_2 {

    /** PaymentParam: the checkout request, as PayU form parameters. */
    public static class b_2 {
        private final HashMap<String, String> params;

        private b_2(HashMap<String, String> params) {
            this.params = params;
        }

        /** setMerchantHash */
        public void c(String hash) {
            params.put("hash", hash);
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        /** PaymentParam.Builder */
        public static class a_2 {
            private final HashMap<String, String> params = new HashMap<>();

            private a_2 put(String name, String value) {
                params.put(name, value);
                return this;
            }

            /** setAmount */
            public a_2 w(String amount) { return put("amount", amount); }
            /** setTxnId */
            public a_2 E(String txnId) { return put("txnid", txnId); }
            /** setPhone */
            public a_2 C(String phone) { return put("phone", phone); }
            /** setProductName */
            public a_2 D(String productName) { return put("productinfo", productName); }
            /** setFirstName */
            public a_2 y(String firstName) { return put("firstname", firstName); }
            /** setEmail */
            public a_2 x(String email) { return put("email", email); }
            /** setsUrl */
            public a_2 Q(String sUrl) { return put("surl", sUrl); }
            /** setfUrl */
            public a_2 P(String fUrl) { return put("furl", fUrl); }
            /** setUdf1 .. setUdf10 */
            public a_2 F(String udf) { return put("udf1", udf); }
            public a_2 G(String udf) { return put("udf2", udf); }
            public a_2 H(String udf) { return put("udf3", udf); }
            public a_2 I(String udf) { return put("udf4", udf); }
            public a_2 J(String udf) { return put("udf5", udf); }
            public a_2 K(String udf) { return put("udf6", udf); }
            public a_2 L(String udf) { return put("udf7", udf); }
            public a_2 M(String udf) { return put("udf8", udf); }
            public a_2 N(String udf) { return put("udf9", udf); }
            public a_2 O(String udf) { return put("udf10", udf); }
            /** setIsDebug */
            public a_2 z(boolean isDebug) { return put("debug", String.valueOf(isDebug)); }
            /** setKey */
            public a_2 A(String key) { return put("key", key); }
            /** setMerchantId */
            public a_2 B(String merchantId) { return put("merchantId", merchantId); }

            /** build: the mandatory parameters must be present. */
            public b_2 v() throws Exception {
                for (String name : new String[]{"key", "merchantId", "txnid", "amount"}) {
                    if (TextUtils.isEmpty(params.get(name))) {
                        throw new Exception("Mandatory parameter " + name + " is missing");
                    }
                }
                return new b_2(new HashMap<>(params));
            }
        }
    }
}
