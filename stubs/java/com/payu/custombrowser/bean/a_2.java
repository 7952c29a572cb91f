// Stand-in for the PayU custom browser SDK (not served): one HTTP request (method, post data, URL).
package com.payu.custombrowser.bean;

public class a_2 {
    private String httpMethod;
    private String postData;
    private String url;

    public void b(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void h(String postData) {
        this.postData = postData;
    }

    public void e(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getPostData() {
        return postData;
    }

    public String getUrl() {
        return url;
    }
}
