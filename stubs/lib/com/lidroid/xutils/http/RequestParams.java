// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Query parameters, and body parameters sent as a UTF-8 form, or as multipart/form-data when a
 * File is among them.
 */
public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final List<String> queryNames = new ArrayList<String>();
    private final List<String> queryValues = new ArrayList<String>();
    private final List<String> bodyNames = new ArrayList<String>();
    private final List<Object> bodyValues = new ArrayList<Object>();

    public void addQueryStringParameter(String name, String value) {
        queryNames.add(name);
        queryValues.add(value);
    }

    public void addBodyParameter(String name, String value) {
        bodyNames.add(name);
        bodyValues.add(value);
    }

    public void addBodyParameter(String name, File file) {
        bodyNames.add(name);
        bodyValues.add(file);
    }

    /** "a=1&b=2", URL-encoded in UTF-8; empty when there are no query parameters. */
    public String getQueryString() {
        return formEncode(queryNames, queryValues);
    }

    /** The request body; each getContent() reads it from the start again. */
    public Entity getEntity() {
        for (Object value : bodyValues) {
            if (value instanceof File) {
                return new Entity(this, "----xUtilsStandInBoundary" + System.nanoTime());
            }
        }
        return new Entity(this, null);
    }

    public static class Entity {

        private final RequestParams params;
        private final String boundary;

        Entity(RequestParams params, String boundary) {
            this.params = params;
            this.boundary = boundary;
        }

        public String getContentType() {
            return boundary == null ? "application/x-www-form-urlencoded; charset=UTF-8"
                    : "multipart/form-data; boundary=" + boundary;
        }

        public InputStream getContent() throws IOException {
            if (boundary == null) {
                return new ByteArrayInputStream(formEncode(params.bodyNames, params.bodyValues).getBytes(UTF_8));
            }
            List<InputStream> parts = new ArrayList<InputStream>();
            for (int i = 0; i < params.bodyNames.size(); i++) {
                Object value = params.bodyValues.get(i);
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(params.bodyNames.get(i)).append('"');
                if (value instanceof File) {
                    head.append("; filename=\"").append(((File) value).getName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    parts.add(bytes(head.toString()));
                    parts.add(new FileInputStream((File) value));
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
                            .append(value == null ? "" : value);
                    parts.add(bytes(head.toString()));
                }
                parts.add(bytes("\r\n"));
            }
            parts.add(bytes("--" + boundary + "--\r\n"));
            return new SequenceInputStream(Collections.enumeration(parts));
        }

        private static InputStream bytes(String text) {
            return new ByteArrayInputStream(text.getBytes(UTF_8));
        }
    }

    private static String formEncode(List<String> names, List<?> values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < names.size(); i++) {
                Object value = values.get(i);
                sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
