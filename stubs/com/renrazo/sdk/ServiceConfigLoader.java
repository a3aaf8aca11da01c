// Replacement for the vendor config SDK's loader (com.renrazo.sdk.ServiceConfigLoader, not served):
// fetches an app's service configuration from the config server whose URL is the system property
// "config.url", as JSON of the form {"service_<id>":{"configs":[{"json_config":"..."}]}}.
package com.renrazo.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

import sdk.network.request.RequestClient;

public final class ServiceConfigLoader {

    /** System property holding the config server's URL. */
    public static final String URL_PROPERTY = "config.url";

    private ServiceConfigLoader() {
    }

    /** Requests the configuration of service serviceId for app appId; the reply goes to callback on the main thread. */
    public static void load(RequestClient.Callback callback, int appId, int serviceId) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("app_id", String.valueOf(appId));
        query.put("service_id", String.valueOf(serviceId));
        RequestClient.get(System.getProperty(URL_PROPERTY), query, callback);
    }
}
