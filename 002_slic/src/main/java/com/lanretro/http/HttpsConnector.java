package com.lanretro.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts requests to one URL over an HttpsURLConnection and reads the replies.
 */
public class HttpsConnector
{
    private final URL url;
    private final SSLSocketFactory socketFactory;
    private int connectTimeout;
    private int readTimeout;
    private Proxy proxy;
    private Charset requestCharset = Charset.defaultCharset();
    private String[] requestProperties = new String[0];
    private HttpURLConnection connection = null;

    public HttpsConnector(URL url, int connectTimeout, int readTimeout, Proxy proxy,
                          SSLSocketFactory socketFactory)
    {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.proxy = proxy;
        this.socketFactory = socketFactory;
    }

    /**
     * Opens a connection, posts the request body and waits for the reply's
     * status; {@link #readResponse()} then reads the reply.
     * @param requestBody The request, sent in the request character set.
     * @throws IOException If the exchange fails.
     */
    public void connect(String requestBody) throws IOException
    {
        disconnect();
        HttpURLConnection conn = (HttpURLConnection) ((null == proxy) ? url.openConnection()
                                                                      : url.openConnection(proxy));
        if ((conn instanceof HttpsURLConnection) && (null != socketFactory))
        {
            ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        for (int i = 0; i + 1 < requestProperties.length; i += 2)
        {
            conn.setRequestProperty(requestProperties[i], requestProperties[i + 1]);
        }
        byte[] body = requestBody.getBytes(requestCharset);
        conn.setFixedLengthStreamingMode(body.length);
        connection = conn;
        OutputStream out = conn.getOutputStream();
        try
        {
            out.write(body);
        }
        finally
        {
            out.close();
        }
        conn.getResponseCode();
    }

    /**
     * Reads the reply to the last request; an error status gives the error body.
     * @return The reply, read in the request character set.
     * @throws IOException If there is no reply or it cannot be read.
     */
    public String readResponse() throws IOException
    {
        if (null == connection)
        {
            throw new IOException("not connected: " + url);
        }
        InputStream in = (connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST)
                ? connection.getInputStream() : connection.getErrorStream();
        if (null == in)
        {
            throw new IOException("no reply body: " + connection.getResponseCode());
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[4096];
            for (int n; -1 != (n = in.read(buffer)); )
            {
                reply.write(buffer, 0, n);
            }
        }
        finally
        {
            in.close();
        }
        return new String(reply.toByteArray(), requestCharset);
    }

    public void disconnect()
    {
        if (null != connection)
        {
            connection.disconnect();
            connection = null;
        }
    }

    public void setConnectTimeout(int msec)
    {
        connectTimeout = msec;
    }

    public void setReadTimeout(int msec)
    {
        readTimeout = msec;
    }

    public void setRequestCharset(Charset charset)
    {
        requestCharset = charset;
    }

    /**
     * @param nameValuePairs Request header names, each followed by its value.
     */
    public void setRequestProperties(String[] nameValuePairs)
    {
        requestProperties = nameValuePairs;
    }

    public URL getUrl()
    {
        return url;
    }

    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }
}
