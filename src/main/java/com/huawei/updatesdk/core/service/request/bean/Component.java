/*
 * Holds a server reply's request outcome (responseType, responseCode, httpStatus, errorMessage)
 * and fills or writes its subclass's data fields by reflection, matching JSON keys of the same
 * name. fields() gathers the non-static, non-transient instance fields up the class chain, so the
 * transient outcome fields never reach JSON. fromJson reads each present key according to the
 * field's type and recurses into nested Component fields; toJson writes non-null values back.
 */
package com.huawei.updatesdk.core.service.request.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A server response: how the request went, and the fields of the reply read from its JSON
 * by the names of the subclass's fields.
 */
public class Component {

    /**
     * How the request ended. Only OK lets isResponseSucceed pass, but the default OK alone proves
     * nothing.
     */
    public enum ResponseCode {
        OK,
        CONNECT_ERROR,
        PARAM_ERROR,
        UNKNOWN_ERROR,
        ARRAY_INDEX_ERROR,
        IO_ERROR,
        CANCELED,
        NO_NETWORK,
        INVALID_RESPONSE
    }

    // 0 answered, 1 failed (retried), 2 timed out (retried), 3 no network, 5 bad parameters, 6 bad data
    private transient int responseType = 1;

    private transient ResponseCode responseCode = ResponseCode.OK;

    private transient String errorMessage;

    private transient int httpStatus;

    /**
     * Keys missing from the JSON leave their fields unchanged, and fields of other types, such as
     * Integer or double, are skipped. A nested Component field needs a concrete class with an
     * accessible no-argument constructor, because newInstance creates it.
     */
    public void fromJson(JSONObject json) throws JSONException, IllegalAccessException, InstantiationException {
        for (Field field : fields(getClass())) {
            if (!json.has(field.getName())) {
                continue;
            }
            Object value = json.get(field.getName());
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == String.class) {
                // Any JSON value becomes its text, so 5 becomes "5", and JSON null becomes null.
                field.set(this, value == JSONObject.NULL ? null : String.valueOf(value));
            } else if (type == int.class) {
                // getInt coerces numbers and numeric strings and throws JSONException for anything
                // else, which ends the whole parse.
                field.setInt(this, json.getInt(field.getName()));
            } else if (type == long.class) {
                field.setLong(this, json.getLong(field.getName()));
            } else if (type == boolean.class) {
                field.setBoolean(this, json.getBoolean(field.getName()));
            } else if (Component.class.isAssignableFrom(type) && value instanceof JSONObject) {
                Component child = (Component) type.newInstance();
                child.fromJson((JSONObject) value);
                field.set(this, child);
            } else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    // Elements are kept as raw JSON values, so objects inside the array are not
                    // turned into beans.
                    list.add(array.get(i));
                }
                field.set(this, list);
            }
        }
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(getClass())) {
                field.setAccessible(true);
                Object value = field.get(this);
                if (value instanceof Component) {
                    // A nested bean is written as its own JSON object, rebuilt from its toJson
                    // text.
                    json.put(field.getName(), new JSONObject(((Component) value).toJson()));
                } else if (value instanceof List) {
                    json.put(field.getName(), new JSONArray((List<?>) value));
                } else if (value != null) {
                    json.put(field.getName(), value);
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            // On failure, the keys written so far are still returned.
            return json.toString();
        }
        return json.toString();
    }

    static List<Field> fields(Class<?> cls) {
        List<Field> result = new ArrayList<Field>();
        // Subclass fields come first, then each superclass's, stopping before Object;
        // RequestParams.getRequestBody walks fields the same way.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    public boolean isResponseSucceed() {
        // A new object is not a success, because responseType starts at 1 and httpStatus at 0. All
        // three must be set, for example to 0, OK and 200.
        return responseType == 0 && responseCode == ResponseCode.OK && httpStatus == HttpURLConnection.HTTP_OK;
    }

    public int getResponseType() {
        return responseType;
    }

    public void setResponseType(int responseType) {
        this.responseType = responseType;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
