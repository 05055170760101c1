/*
 * Builds a multipart/form-data request body fully in memory. addPart writes a token text part, one
 * file part copied from a stream and the closing boundary into a byte buffer. The HttpEntity
 * methods then serve that buffer as a length, a fresh stream or a direct write, so addPart must
 * run before the entity is sent.
 */
package com.ellavia.hover1.utils;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像上传的 multipart/form-data 请求体：文本项 token 和一个文件项，分隔符 AaB03x
 */
public class MultipartEntity extends AbstractHttpEntity {
    private static final String BOUNDARY = "AaB03x";
    /**
     * Owns the encoded body, and every read method below serves these bytes, which is why the
     * entity can be sent more than once.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public MultipartEntity() {
        setContentType("multipart/form-data; boundary=" + BOUNDARY);
    }

    public void addPart(String token, String field, String fileName, InputStream in) {
        try {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n"
                    + "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            byte[] buf = new byte[4096];
            // Copies the file in 4096-byte chunks until read returns -1; the stream is not closed
            // here, so the caller keeps it.
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // An IOException from the stream is rethrown unchecked, and the buffer keeps whatever
            // was written before it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return out.size();
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        out.writeTo(outstream);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
