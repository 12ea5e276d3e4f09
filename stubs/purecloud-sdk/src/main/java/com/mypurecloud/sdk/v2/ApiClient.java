// Stand-in for the old PureCloud Java SDK (platform-client-v2), which is not served: only the members the project calls.
package com.mypurecloud.sdk.v2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mypurecloud.sdk.v2.extensions.AuthResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Sends each API call as HTTP to the base path, with the bearer token from the client-credentials grant.
 * Bodies are JSON under the REST property names; enums travel as their wire values (toString()).
 */
public class ApiClient {
    private final String basePath;
    private final CloseableHttpClient httpClient = HttpClients.createSystem();
    private String accessToken;

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) out.nullValue(); else out.value(value.toInstant().toString());
                }
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
                    return Date.from(Instant.parse(in.nextString()));
                }
            })
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    Class<? super T> raw = type.getRawType();
                    if (!raw.isEnum()) return null;
                    return (TypeAdapter<T>) new TypeAdapter<Enum>() {
                        public void write(JsonWriter out, Enum value) throws IOException {
                            if (value == null) out.nullValue(); else out.value(value.toString());
                        }
                        public Enum read(JsonReader in) throws IOException {
                            if (in.peek() == JsonToken.NULL) { in.nextNull(); return null; }
                            String wire = in.nextString();
                            Enum unknown = null;
                            for (Object c : raw.getEnumConstants()) {
                                if (c.toString().equalsIgnoreCase(wire)) return (Enum) c;
                                if (((Enum) c).name().equals("OUTDATEDSDKVERSION")) unknown = (Enum) c;
                            }
                            return unknown;
                        }
                    };
                }
            })
            .create();

    private ApiClient(String basePath) {
        this.basePath = basePath.endsWith("/") ? basePath.substring(0, basePath.length() - 1) : basePath;
    }

    public ApiResponse<AuthResponse> authorizeClientCredentials(String clientId, String clientSecret) throws IOException, ApiException {
        HttpPost post = new HttpPost(basePath.replaceFirst("//api\\.", "//login.") + "/oauth/token");
        String basic = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        post.setHeader("Authorization", "Basic " + basic);
        post.setEntity(new StringEntity("grant_type=client_credentials", ContentType.APPLICATION_FORM_URLENCODED));
        AuthResponse auth = execute(post, AuthResponse.class);
        accessToken = auth.getAccess_token();
        return () -> auth;
    }

    /** A call to path (with query pairs name, value, ...; a null value is left out, a list gives one pair per element). */
    public <T> T invoke(String method, String path, Object body, Class<T> type, Object... query) throws IOException, ApiException {
        HttpRequestBase request;
        try {
            URIBuilder uri = new URIBuilder(basePath + path);
            for (int i = 0; i < query.length; i += 2) {
                List<?> values = query[i + 1] instanceof List ? (List<?>) query[i + 1] : Collections.singletonList(query[i + 1]);
                for (Object v : values) {
                    if (v != null) uri.addParameter((String) query[i], v.toString());
                }
            }
            if ("POST".equals(method)) {
                HttpPost post = new HttpPost(uri.build());
                post.setEntity(new StringEntity(GSON.toJson(body), ContentType.APPLICATION_JSON));
                request = post;
            } else {
                request = new HttpGet(uri.build());
            }
        } catch (URISyntaxException e) {
            throw new ApiException(0, e.getMessage());
        }
        request.setHeader("Authorization", "Bearer " + accessToken);
        request.setHeader("Accept", "application/json");
        return execute(request, type);
    }

    private <T> T execute(HttpRequestBase request, Class<T> type) throws IOException, ApiException {
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (status < 200 || status > 299) {
                throw new ApiException(status, text);
            }
            T result = GSON.fromJson(text, type);
            return result != null ? result : GSON.fromJson("{}", type);
        }
    }

    public static class Builder {
        private String basePath = "https://api.mypurecloud.com";

        public static Builder standard() {
            return new Builder();
        }

        public Builder withBasePath(String basePath) {
            this.basePath = basePath;
            return this;
        }

        public ApiClient build() {
            return new ApiClient(basePath);
        }
    }
}
