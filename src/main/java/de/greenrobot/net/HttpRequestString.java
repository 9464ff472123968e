package de.greenrobot.net;

import de.greenrobot.utils.FileUtils;

import java.io.InputStream;

/** Reads the body as a string in the response's charset, UTF-8 if it names none. */
public class HttpRequestString extends HttpRequest<String> {

    @Override
    protected String readHttpResponse(InputStream in) throws Exception {
        String charset = getContentCharSet();
        return new String(FileUtils.readAllBytes(in), charset != null ? charset : "UTF-8");
    }
}
