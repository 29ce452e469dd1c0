package com.huawei.updatesdk.core.service.request.bean;

import com.huawei.updatesdk.framework.app.http.request.ServerConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A request to the update server: its method (which names the response bean), posted as JSON
 * of the method and the subclass's fields to the server address.
 */
public class RequestParams {
    private final transient String method;

    public RequestParams(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return ServerConfig.getServerUrl();
    }

    public String getRequestBody() throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        json.put("method", method);
        for (Field field : Component.fields(getClass())) {
            field.setAccessible(true);
            Object value = field.get(this);
            if (value instanceof List) {
                json.put(field.getName(), new JSONArray((List<?>) value));
            } else if (value != null) {
                json.put(field.getName(), value);
            }
        }
        return json.toString();
    }
}
