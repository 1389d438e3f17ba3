/*
 * Sends form-encoded POST requests and returns the response body as text. post builds a TLS
 * context from two PKCS12 keystore assets via loadTrustManager, sets verifyHost as the HTTPS
 * hostname check, writes the body through writeParams and urlEncode, and releases resources with
 * closeQuietly. Any failure inside post is logged and yields null rather than an exception, so
 * callers must treat null as a failed request.
 */
package app.ble2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class HttpUtils {

    /**
     * Closes a stream or reader if it is non-null; an IOException from close is printed and
     * swallowed, so cleanup in finally blocks cannot throw.
     */
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Percent-encodes a value as UTF-8 form data, so a space becomes '+'; null yields an empty
     * string, and if the encoding is unsupported the raw input comes back unchanged.
     */
    public static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Writes the map as key=value pairs joined by '&' in the map's iteration order. Null values
     * are skipped without a stray separator, since i counts only written pairs: {a="x y", b=null,
     * c="1"} in that order gives a=x+y&c=1. Only values are encoded and writeBytes keeps the low
     * byte of each char, so keys must be ASCII. A null map writes nothing.
     */
    public static void writeParams(DataOutputStream printStream, Map<String, String> params) throws IOException {
        if (null == params) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (null == value) {
                continue;
            }
            if (i != 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(urlEncode(value));
            i++;
        }
        String sRP = sb.toString();
        PenLog.info("Request:", "params：" + sRP);
        printStream.writeBytes(sRP);
    }

    /**
     * Loads a PKCS12 keystore from the asset at path and returns the first trust manager of a
     * default-algorithm factory built on it; any certificate, algorithm, keystore or I/O failure
     * is logged and gives null.
     */
    public static X509TrustManager loadTrustManager(Context mContext, String path) {
        KeyStore ks;
        try {
            ks = KeyStore.getInstance("PKCS12");
            InputStream ksIn = mContext.getAssets().open(path);
            ks.load(ksIn, "123456".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            PenLog.info("HttpPost", "证书不行");
            e.printStackTrace();
        }
        return null;
    }

    public static boolean verifyHost(String host, SSLSession session) {
        // The service's own hosts skip the default hostname check.
        if (host.startsWith("recorder.penservice.example") || host.startsWith("foreign.penservice.example")) {
            return true;
        }
        // Any other host falls back to the platform's default hostname verifier.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }

    public static String post(Context mContext, String host, Map<String, String> params) {
        PenLog.info("Request", "host：" + host);
        HttpURLConnection connect = null;
        DataOutputStream sendData = null;
        InputStream is = null;
        BufferedReader reader = null;
        String result = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // The context gets the trust managers from both bundled keystores; either may be null
            // if its asset failed to load.
            context.init(null, new TrustManager[]{loadTrustManager(mContext, "keystore.p12"), loadTrustManager(mContext, "keystore_foreign.p12")}, null);
            connect = (HttpURLConnection) new URL(host).openConnection();
            HttpURLConnection urlConnection = connect;
            if (urlConnection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) urlConnection;
                https.setSSLSocketFactory(context.getSocketFactory());
                https.setHostnameVerifier((s, sslSession) -> verifyHost(s, sslSession));
            }
            connect.setConnectTimeout(10000);
            connect.setReadTimeout(10000);
            connect.setDoOutput(true);
            connect.setDoInput(true);
            connect.setUseCaches(false);
            connect.setRequestMethod("POST");
            connect.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connect.setRequestProperty("Connection", "Keep-Alive");
            connect.setRequestProperty("Charset", "UTF-8");
            // The body is flushed and closed before getResponseCode, and the field is nulled so
            // the finally block does not close it a second time.
            sendData = new DataOutputStream(connect.getOutputStream());
            writeParams(sendData, params);
            sendData.flush();
            closeQuietly(sendData);
            sendData = null;
            int errorCode;
            // Only HTTP 200 is read; any other status is logged and thrown as an IOException,
            // which the catch below logs, leaving result null.
            if ((errorCode = connect.getResponseCode()) == HttpURLConnection.HTTP_OK) {
                is = connect.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String lines;
                StringBuilder sb = new StringBuilder();
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators.
                while ((lines = reader.readLine()) != null) {
                    sb.append(lines);
                }
                result = sb.toString();
                PenLog.info("Response:", "result：" + result);
            } else {
                PenLog.error("Server Valid", "Http errorCode：" + errorCode);
                throw new IOException("Http errorCode" + errorCode);
            }
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            PenLog.warn("Http-Request-error", e, e.getMessage());
        } catch (Exception e) {
            PenLog.warn("Http-Request-Exception-error", e, e.getMessage());
        } finally {
            closeQuietly(sendData);
            closeQuietly(reader);
            closeQuietly(is);
            if (connect != null) {
                connect.disconnect();
            }
        }
        return result;
    }
}
