/*
 * Holds text as a MIME body part: the constructor encodes it once with the content type's charset,
 * and the length, reader and writer then all work from that one byte array, so they agree with
 * each other.
 */
package com.mcxiaoke.next.http.entity.mime.content;

import com.mcxiaoke.next.Charsets;
import com.mcxiaoke.next.http.entity.ContentType;
import com.mcxiaoke.next.utils.AssertUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class StringBody extends AbstractContentBody {

    private final byte[] content;

    public StringBody(final String text, final ContentType contentType) {
        super(contentType);
        final Charset charset = contentType.getCharset();
        // A content type without a charset falls back to US-ASCII, the same fallback getReader
        // uses, so decoding matches encoding.
        final String csname = charset != null ? charset.name() : "US-ASCII";
        try {
            this.content = text.getBytes(csname);
        } catch (final UnsupportedEncodingException ex) {
            // Rethrown as the unchecked UnsupportedCharsetException, so callers of the constructor
            // need not catch a checked exception.
            throw new UnsupportedCharsetException(csname);
        }
    }

    public Reader getReader() {
        Charset charset = getContentType().getCharset();
        return new InputStreamReader(
                new ByteArrayInputStream(this.content),
                charset != null ? charset : Charsets.US_ASCII);
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public long getContentLength() {
        // Counts encoded bytes, not characters: "héllo" in UTF-8 gives 6.
        return this.content.length;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        AssertUtils.notNull(out, "Output stream");
        final InputStream in = new ByteArrayInputStream(this.content);
        final byte[] tmp = new byte[4096];
        int l;
        // Copies in 4096-byte chunks; 10000 bytes go out as 4096, 4096 and then 1808.
        while ((l = in.read(tmp)) != -1) {
            out.write(tmp, 0, l);
        }
        out.flush();
    }

}
