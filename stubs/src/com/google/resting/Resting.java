package com.google.resting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.google.resting.component.EncodingTypes;
import com.google.resting.component.content.ContentType;
import com.google.resting.component.impl.ServiceResponse;

/**
 * Stand-in for the Resting REST client library, which no registry here serves: real HTTP through
 * java.net (and so through the JVM's proxy settings). A port above 0 replaces the URL's own; a
 * request that cannot be made returns null.
 */
public final class Resting {

    private Resting() {
    }

    public static ServiceResponse get(String url, int port, Map<String, String> params,
            EncodingTypes encoding, Map<String, String> headers) {
        return request("GET", url, port, params, null, encoding, headers, null);
    }

    public static ServiceResponse post(String url, int port, Map<String, String> params, String message,
            EncodingTypes encoding, Map<String, String> headers, ContentType contentType) {
        return request("POST", url, port, params, message, encoding, headers, contentType);
    }

    private static ServiceResponse request(String method, String url, int port, Map<String, String> params,
            String message, EncodingTypes encoding, Map<String, String> headers, ContentType contentType) {
        try {
            URL target = new URL(url);
            String file = target.getFile();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    file += (file.contains("?") ? "&" : "?") + URLEncoder.encode(param.getKey(), encoding.getName())
                            + "=" + URLEncoder.encode(param.getValue(), encoding.getName());
                }
            }
            target = new URL(target.getProtocol(), target.getHost(), port > 0 ? port : target.getPort(), file);

            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (message != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType.getName() + "; charset=" + encoding.getName());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(message.getBytes(encoding.getName()));
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = "";
            if (in != null) {
                try (InputStream body = in) {
                    text = new String(body.readAllBytes(), encoding.getName());
                }
            }
            return new ServiceResponse(status, text);
        } catch (IOException e) {
            return null;
        }
    }
}
