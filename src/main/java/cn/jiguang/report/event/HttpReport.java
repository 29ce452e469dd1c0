/*
 * Times one HTTP exchange. recordRequest notes the method label, URL and request size and then
 * stamps the start time. recordResponse stamps the end and takes the status code, the response
 * size and, on status -1, a separate response code. buildFields adds these four values to the
 * common timing fields.
 */
package cn.jiguang.report.event;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReport extends TimingReport {
    private String url;
    private String mode;
    private int requestSize;
    private int responseSize;

    public HttpReport(Context context) {
        super(context, Hd0037a65._se_v1("").intern());
    }

    public void recordRequest(HttpRequest request, boolean isGet) {
        this.mode = isGet ? Hd0037a65._se_v1("").intern() : Hd0037a65._se_v1("").intern();
        if (isGet) {
            this.url = request.getUrl();
            // For GET, the request size is the length of what getParas returns.
            this.requestSize = request.getParas().length;
        } else {
            // the part after the separator is counted as the request size
            String[] segments = request.getUrl().split(Hd0037a65._se_v1("").intern());
            // Only the text before the first separator is kept as the URL. With no separator the
            // whole URL stays and requestSize stays 0; with two separators, only the text between
            // them is counted.
            this.url = segments[0];
            if (segments.length > 1) {
                this.requestSize = segments[1].getBytes().length;
            }
        }

        markStart();
    }

    public void recordResponse(HttpResponse response) {
        markEnd();
        setResultCode(response.getStatusCode());
        // A status of -1 also copies the response code into reportCode; otherwise reportCode keeps
        // any earlier value.
        if (response.getStatusCode() == -1) {
            setReportCode(response.getResponseCode());
        }
        // A null or empty body leaves responseSize at 0.
        if (!TextUtils.isEmpty(response.getResponseBody())) {
            this.responseSize = response.getResponseBody().getBytes().length;
        }
    }

    @Override
    JSONObject buildFields() throws JSONException {
        JSONObject fields = new JSONObject();
        fields.put(Hd0037a65._se_v1("").intern(), mode);
        fields.put(Hd0037a65._se_v1("").intern(), url);
        fields.put(Hd0037a65._se_v1("").intern(), requestSize);
        fields.put(Hd0037a65._se_v1("").intern(), responseSize);
        return fields;
    }
}
