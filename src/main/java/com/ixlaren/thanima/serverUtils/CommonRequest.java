/*
 * Fieldless request body. Gson sends it as an empty JSON object.
 */
package com.ixlaren.thanima.serverUtils;

public class CommonRequest {

    public CommonRequest() {
    }
}
