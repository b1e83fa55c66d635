/*
 * Holds three ids and serializes them as a JSON object with keys oaid, vaid and aaid. A null id
 * leaves its key out, since JSONObject.put with null removes the mapping.
 */
package com.oaid;

import org.json.JSONException;
import org.json.JSONObject;

public class IdsBean {
    private String oaid;
    private String vaid;
    private String aaid;

    public IdsBean(String oaid, String vaid, String aaid) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("oaid", oaid).put("vaid", vaid).put("aaid", aaid).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
