/*
 * Snapshot of one sent request that ApiClient keeps so it can replay it after a token refresh. It
 * holds the method, the callback, and either form params or a JSON body, with the other left null.
 * Lombok generates the getters, equals, hashCode and toString.
 */
package network;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import in.pelbeza.pgcloud.model.HttpMethod;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ApiRequest {
    private HttpMethod httpMethod;
    private ResponseCallback callback;
    private RequestParams requestParams;
    private StringEntity data;

    public ApiRequest(HttpMethod httpMethod, ResponseCallback callback, RequestParams requestParams, StringEntity data) {
        this.httpMethod = httpMethod;
        this.callback = callback;
        this.requestParams = requestParams;
        this.data = data;
    }
}
