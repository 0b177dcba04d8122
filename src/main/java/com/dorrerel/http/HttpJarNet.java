/*
 * Builds and runs HTTP GET and POST requests on Android with HttpURLConnection, and turns each
 * response into a RequestCallBackInfo. runGetHttp and runPostHttp get a configured connection from
 * getConnectionHelper, which calls getConnectionHelperByExport and then
 * getConnectionHelperByExportBase, and then adds the gzip, JSON, auth-token and If-Modified-Since
 * headers. runPostHttp then writes the body with writeHttpPostStream, which writes either
 * form-urlencoded pairs or multipart parts. explanHttpResponse reads the status and body and
 * always disconnects afterwards. An instance keeps the timeouts and flags between calls, and it
 * holds the parameters and boundary of one POST at a time in fields that runPostHttp sets before
 * the connection is built.
 */
package com.dorrerel.http;

import android.os.Build;

import com.dorrerel.contants.Constants;
import com.dorrerel.tools.AppLogs;
import com.dorrerel.tools.AppTool;
import com.dorrerel.tools.FileManager;
import com.dorrerel.tools.SharePreferenceHelp;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.common.AppConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpJarNet {
    /**
     * explanHttpResponse treats this non-standard status as an authentication failure and returns
     * it to the caller without reading any body.
     */
    static final int g_httpUserAuthenticateCode = 489;// 用户认证失败
    /**
     * Ten seconds, in milliseconds. It is the starting connect timeout of each instance, and
     * setConnectionParam uses it for both the connect and read timeouts of runPostHttpJson.
     */
    public static int g_networkDefaultTimeout = 10 * 1000;

    /**
     * One form field. Value is sent as text, or, when IsFile is true, it is read as a file path
     * whose contents are uploaded. When m_uploadMaxLenght is greater than zero, only the last that
     * many bytes of the file are sent.
     */
    public static class PostParameter {
        public String Key;
        public Object Value;
        public Boolean IsFile = false;
        /**
         * Zero or a negative number means the whole file is uploaded.
         */
        public long m_uploadMaxLenght = 0;

        public PostParameter() {
            super();
        }

        public PostParameter(String key, Object value) {
            super();
            setPostData(key, value);
        }

        public PostParameter(String key, Object value, boolean isFile) {
            super();
            setPostData(key, value, isFile);
        }

        public PostParameter(String key, Object value, boolean isFile,
                long fileMaxUploadLength) {
            super();
            setPostData(key, value, isFile);
            m_uploadMaxLenght = fileMaxUploadLength;
        }

        public void setPostData(String key, Object value) {
            setPostData(key, value, false);
        }

        /**
         * Replaces the key, value and file flag but leaves m_uploadMaxLenght as it was. isFile is
         * unboxed into the boolean field's use, so passing null fails later in
         * writeHttpPostStream.
         */
        public void setPostData(String key, Object value, Boolean isFile) {
            Key = key;
            Value = value;
            IsFile = isFile;
        }

    }

    /**
     * The outcome of one request. It starts as a failure with status 500 and empty texts. On
     * success, serverCallBackInfo holds the decoded response body; on failure it holds a short
     * network-error or server-error message, and errorInfo holds the detail.
     */
    public static class RequestCallBackInfo {
        public Object object;
        public Boolean requestStatus = false;
        public String m_LastModfied = null;
        /**
         * This stays at 500 when explanHttpResponse returns early because there is no connection
         * or no network.
         */
        public int serverStatusCode = 500;
        public String errorInfo = "";
        public String serverCallBackInfo = "";
        public String serverPathFilePath = "";
    }

    /**
     * An ordered list of POST fields. IsFile becomes true as soon as any file field is added, and
     * only Clear sets it back to false. getConnectionHelper and writeHttpPostStream use this flag
     * to choose multipart/form-data over form-urlencoded.
     */
    public static class PostParameterArray {
        private ArrayList<PostParameter> list_P = new ArrayList<PostParameter>();
        public Boolean IsFile = false;

        public PostParameterArray() {
            super();
        }

        public PostParameterArray(PostParameter OnePostParmeter) {
            super();
            add_PostDate(OnePostParmeter);
        }

        public PostParameterArray(PostParameter[] listPostParmeter) {
            super();
            for (PostParameter item : listPostParmeter) {
                add_PostDate(item);
            }
        }

        public int getListSize() {
            // list_P is created with the instance, so this returns 0 only for an empty list.
            return list_P == null ? 0 : list_P.size();
        }

        public PostParameter getPostData(int index) {
            // Returns null for an empty list or for any index outside 0 to size minus 1, instead
            // of throwing.
            return ((index < 0 || list_P.size() <= 0) || index >= list_P.size()) ? null
                    : list_P.get(index);
        }

        /**
         * obj must not be null, because its IsFile flag is read straight after it is added.
         */
        public void add_PostDate(PostParameter obj) {
            list_P.add(obj);
            if (obj.IsFile) {
                IsFile = true;
            }
        }

        public void add_PostDate(String key, Object value) {
            add_PostDate(key, value, false);
        }

        /**
         * isFile is unboxed in the if test, so a null value throws NullPointerException after the
         * field was built but before it is added to the list.
         */
        public void add_PostDate(String key, Object value, Boolean isFile) {
            PostParameter pd = new PostParameter();
            pd.setPostData(key, value, isFile);
            if (isFile) {
                IsFile = true;
            }
            list_P.add(pd);
        }

        public void Clear() {
            list_P.clear();
            IsFile = false;
        }

        public ArrayList<PostParameter> getParmesList() {
            return list_P;
        }

        /**
         * Copies the element references into a new array in insertion order; the PostParameter
         * objects themselves are shared, not copied.
         */
        public PostParameter[] toArray() {
            PostParameter[] pa = new PostParameter[list_P.size()];
            for (int i = 0; i < list_P.size(); i++) {
                pa[i] = list_P.get(i);
            }
            return pa;
        }
    }

    /**
     * The charset used to URL-encode request text, to build multipart headers and to decode
     * response bodies.
     */
    public static String SystemDataEncod = "UTF-8";

    /**
     * Once a caller sets timeouts explicitly, runGetHttp and runPostHttp keep them instead of
     * applying their defaults: 20 s for GET and 25 s for POST.
     */
    boolean isSetTimerOut = false;
    int connectionTimerOut = g_networkDefaultTimeout;// 超时
    /**
     * The read timeout starts at twice the default, which is 20 s.
     */
    int connectionResponseTimerOut = g_networkDefaultTimeout * 2;

    /**
     * When false, explanHttpResponse only checks for status 200 and does not read the response
     * body.
     */
    public boolean isGetResultData = true;
    public boolean m_resultReplayEntry = true;
    /**
     * m_resultJson adds the x-api-style header. m_downOpenGzip asks the server for gzip or
     * deflate. m_uploadOpenGzip marks the request body as gzip, compresses it in
     * writeHttpPostStream, and scales the timeouts up in getConnectionHelper.
     */
    public boolean m_resultJson = false;
    public boolean m_downOpenGzip = false;
    public boolean m_uploadOpenGzip = false;
    public String m_Last_Modified = null;

    /**
     * The true branch is the GET default and the false branch is the POST default. Both go through
     * the public overload, so they also set isSetTimerOut.
     */
    void setTimerOut(boolean IsGetNetwork) {
        if (IsGetNetwork) {
            setTimerOut(20 * 1000, 20 * 1000);
        } else {
            setTimerOut(25 * 1000, 25 * 1000);
        }
    }

    public void setTimerOut(int aConnectionTimerOut, int aResponseTimerOut) {
        connectionTimerOut = aConnectionTimerOut;
        connectionResponseTimerOut = aResponseTimerOut;
        isSetTimerOut = true;
    }

    /**
     * Records any exception as a 500 failure. Only an exception whose exact class is
     * SocketTimeoutException gets the network-error message; any other class, subclasses included,
     * gets the server-error message. When the exception has no message, a fixed English text is
     * used instead.
     */
    private void setExceptionToHttpCallBackInfo(Exception exception,
            RequestCallBackInfo pcb) {
        pcb.serverStatusCode = HttpStatus.SC_INTERNAL_SERVER_ERROR;
        pcb.requestStatus = false;
        pcb.errorInfo = exception.getMessage();
        if (exception.getClass().equals(SocketTimeoutException.class)) {
            pcb.serverCallBackInfo = "网络异常";
            if (pcb.errorInfo == null) {
                pcb.errorInfo = "socket timeout";
            }
        } else {
            pcb.serverCallBackInfo = "服务器异常";
            if (pcb.errorInfo == null) {
                pcb.errorInfo = "unknow error";
            }
        }
        AppLogs.printException(exception);
    }

    /**
     * Returns 2 and writes status 489 and the authentication-failure message into pcb only when
     * result is 489 and isTry is true. In every other case it returns 0 and leaves pcb untouched.
     */
    int checkUserAuthenticate(RequestCallBackInfo pcb, int result, boolean isTry) {
        if (result == g_httpUserAuthenticateCode && isTry) { // 用户认证失败
            pcb.serverStatusCode = g_httpUserAuthenticateCode;
            pcb.serverCallBackInfo = "用户认证失败";
            return 2;
        }
        return 0;
    }

    public RequestCallBackInfo runGetHttp(String aGetUrl) {
        AppLogs.printLog("pjsua", "请求get_URL" + aGetUrl);
        return runGetHttp(aGetUrl, 2);
    }

    public RequestCallBackInfo runGetHttp(String aGetUrl, int index) {
        // If getConnectionHelper fails, it returns null, and explanHttpResponse then records a
        // network error in pcb. Exceptions during parsing go through
        // setExceptionToHttpCallBackInfo.
        RequestCallBackInfo pcb = new RequestCallBackInfo();
        try {
            if (!isSetTimerOut) {
                setTimerOut(true);
            }
            HttpURLConnection conn = getConnectionHelper(aGetUrl, false, false);
            explanHttpResponse(pcb, conn);
        } catch (Exception e) {
            setExceptionToHttpCallBackInfo(e, pcb);
        }
        return pcb;
    }

    // json数据提交
    public RequestCallBackInfo runPostHttpJson(String PostUrl,
            String PostData, boolean isGzip) {
        // This path opens its own connection without getConnectionHelper. It uses the fixed 10 s
        // timeouts and form content type from setConnectionParam and ignores the instance's
        // timeout and gzip fields, except that isGzip adds the content-encoding header here.
        AppLogs.printLog("pjsua", "Post请求：" + PostUrl);
        RequestCallBackInfo pcb = new RequestCallBackInfo();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(PostUrl);
            conn = (HttpURLConnection) url.openConnection();
            setConnectionParam(PostUrl, conn);
            if (isGzip) {
                setHttpUploadOpenGzip(conn);
            }
            // getOutputStream opens the connection, so every header must already be set by
            // setConnectionParam and setHttpUploadOpenGzip at this point.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (isGzip) {
                // The gzip branch compresses the raw UTF-8 bytes. The other branch URL-encodes the
                // whole string, so {"a":1} is sent as %7B%22a%22%3A1%7D. That output is ASCII, so
                // writing each char as one byte with writeBytes loses nothing.
                byte[] bzip = gZipBytes(PostData.toString().getBytes(
                        SystemDataEncod));
                out.write(bzip);
            } else {
                out.writeBytes(URLEncoder.encode(PostData, SystemDataEncod));
            }
            explanHttpResponse(pcb, conn);
            AppLogs.printLog("pjsua", "post请求结果" + pcb.serverCallBackInfo);
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e1) {
                    AppLogs.printException(e1);
                }
            }
        }
        return pcb;
    }

    public void setConnectionParam(String PostUrl, HttpURLConnection conn)
            throws ProtocolException {
        // Sets up a form-urlencoded POST with the user agent, JSON style, gzip acceptance and
        // auth-token headers.
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent",
                HttpJarNet.getUserAgent());
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        conn.setConnectTimeout(g_networkDefaultTimeout);
        conn.setReadTimeout(g_networkDefaultTimeout);
        conn.setRequestProperty("x-api-style", "json");
        conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
        setHttpAuthenticateToken(conn);
        int phpIndex = PostUrl.indexOf(".php");
        String serverLast_Modified = HttpJarNet
                .getLastModiefInfo(phpIndex < 0 ? PostUrl : PostUrl.substring(0,
                        phpIndex));
        conn.setRequestProperty("If-Modified-Since", serverLast_Modified);

    }

    // POST
    PostParameterArray contentProducer_PostParmes = null;

    /**
     * Regenerated by each runPostHttp call from the current time in milliseconds. The same value
     * must appear in the multipart Content-Type header and in every part delimiter of the body.
     */
    String BOUNDARY = "";
    /**
     * HTTP line terminator (CRLF) used between multipart headers, between headers and body, and
     * after each part.
     */
    String EndSplite = "\r\n";

    public RequestCallBackInfo runPostHttp(String PostUrl,
            PostParameterArray pda) {
        RequestCallBackInfo pcb = new RequestCallBackInfo();
        AppLogs.printLog("pjsua", "请求的post_URL" + PostUrl);
        // writeHttpPostStream reads the parameters from this field rather than from an argument,
        // so it must be set before the body is written.
        contentProducer_PostParmes = pda;
        // This must happen before getConnectionHelper, which copies BOUNDARY into the multipart
        // Content-Type header; for example, the header could read
        // multipart/form-data;boundary=------1700000000000.
        BOUNDARY = "------" + new Date().getTime();
        if (!isSetTimerOut) {
            setTimerOut(false);
        }
        // A null pda produces a form-urlencoded POST with no body written at all.
        HttpURLConnection conn = getConnectionHelper(PostUrl,
                pda != null ? pda.IsFile : false, true);
        if (conn != null && pda != null) {
            OutputStream outstream = null;
            try {
                outstream = conn.getOutputStream();
                // writeHttpPostStream closes the stream itself, which ends the request body before
                // the response is read below.
                writeHttpPostStream(outstream);
            } catch (Exception e) {

            }
        }
        try {
            explanHttpResponse(pcb, conn);
            // The parameters are released only after a successful parse; if parsing throws, they
            // stay referenced until the next runPostHttp call.
            contentProducer_PostParmes = null;
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e1) {
                    AppLogs.printException(e1);
                }
            }
            AppLogs.printException(e);
            // The String overload of explanHttpResponse records the exception message as
            // errorInfo, together with the network-error text.
            explanHttpResponse(pcb, e.getMessage());
        }
        return pcb;
    }

    /**
     * Writes the request body and returns the number of bytes written. When the array has file
     * fields, the body is multipart: each file part is streamed at once, and the text parts are
     * collected in sb and written after all the files. Otherwise the body is key=value pairs
     * joined by &. The stream is always closed in finally.
     */
    private int writeHttpPostStream(OutputStream outstream) {
        int PostContextLength = 0;
        try {
            if (contentProducer_PostParmes == null) {
                return 0;
            }
            boolean PostIsFile = (contentProducer_PostParmes == null) ? false
                    : contentProducer_PostParmes.IsFile;
            StringBuilder sb = new StringBuilder();
            for (PostParameter pd : contentProducer_PostParmes.getParmesList()) {
                if (pd != null) {
                    if (PostIsFile) {
                        File TempFile = null;
                        StringBuilder PostString = new StringBuilder();
                        if (pd.IsFile) {
                            // A blank path skips the field entirely, so no part is written for it.
                            TempFile = (ConstellationUtils.isBlank(pd.Value
                                    .toString())) ? null : new File(
                                    pd.Value.toString());
                            if (TempFile == null) {
                                continue;
                            }
                            PostString.append("; filename=\"")
                                    .append(TempFile.getName()).append("\"")
                                    .append(EndSplite);
                            PostString.append(
                                    "Content-Type: application/octet-stream")
                                    .append(EndSplite + EndSplite);
                        } else {
                            PostString.append(EndSplite + EndSplite);
                            PostString.append(pd.Value.toString() + EndSplite);
                        }
                        // Prepends the part header, so a text field k=v becomes --B CRLF, then
                        // Content-Disposition: form-data; name="k", then CRLF CRLF, then v, then
                        // CRLF. A file field instead continues with ; filename="name", its
                        // Content-Type line and a blank line.
                        PostString
                                .insert(0, "--" + BOUNDARY + EndSplite
                                        + "Content-Disposition: form-data; name=\""
                                        + pd.Key + "\"");
                        // File parts are written immediately, so in the body all file parts come
                        // before any text part, whatever order the fields were added in.
                        if (pd.IsFile) {
                            byte[] temppost = PostString.toString().getBytes(
                                    SystemDataEncod);
                            PostContextLength += temppost.length;
                            outstream.write(temppost);
                            byte[] buffer = new byte[2048];
                            if (!m_uploadOpenGzip) {
                                int file_read = 0;
                                RandomAccessFile buffer_input = new RandomAccessFile(
                                        TempFile, "r");

                                // only the last m_uploadMaxLenght bytes are sent
                                if (pd.m_uploadMaxLenght > 0) {
                                    if (buffer_input.length() > pd.m_uploadMaxLenght) {
                                        buffer_input.seek(buffer_input.length()
                                                - pd.m_uploadMaxLenght);
                                    }
                                }

                                while ((file_read = buffer_input.read(buffer, 0,
                                        buffer.length)) > 0) {
                                    PostContextLength += file_read;
                                    outstream.write(buffer, 0, file_read);
                                }
                                buffer_input.close();
                                buffer_input = null;
                            } else {
                                // With upload gzip on, the file is compressed into a temporary
                                // file first, applying the same tail limit, and that file is
                                // streamed and then deleted. The part header still says
                                // application/octet-stream.
                                String tempFile = HttpJarNet.compressGzipFile(
                                        pd.Value.toString(),
                                        FileManager.TEMP_PATH + "/temp",
                                        pd.m_uploadMaxLenght);
                                if (tempFile != null) {
                                    int file_read = 0;
                                    RandomAccessFile buffer_input = new RandomAccessFile(
                                            tempFile, "r");
                                    while ((file_read = buffer_input.read(
                                            buffer, 0, buffer.length)) > 0) {
                                        PostContextLength += file_read;
                                        outstream.write(buffer, 0, file_read);
                                    }
                                    buffer_input.close();
                                    buffer_input = null;

                                    FileManager.getInstance().deleteFile(tempFile);
                                }

                            }
                            // Ends the file part's data with CRLF before the next part or
                            // delimiter.
                            byte[] temppost1 = EndSplite.getBytes();
                            PostContextLength += temppost1.length;
                            outstream.write(temppost1);
                        } else {
                            sb.append(PostString.toString());
                        }
                        PostString.setLength(0);
                    } else {
                        // The key is written as is and only the value is URL-encoded. A null value
                        // gives key=. Every pair keeps a trailing &, so a=1 and b="x y" become
                        // a=1&b=x+y&.
                        sb.append(pd.Key).append("=");
                        if (pd.Value != null) {
                            sb.append(URLEncoder.encode(pd.Value.toString(),
                                    SystemDataEncod));
                        }
                        sb.append("&");
                    }
                }
            }
            // When a multipart body has no text parts, a delimiter line CRLF --boundary CRLF is
            // appended after the files.
            if (PostIsFile) {
                if (sb.length() <= 0) {
                    sb.append(EndSplite).append("--").append(BOUNDARY)
                            .append(EndSplite);
                }
            }
            if (sb.length() > 0) {
                byte[] temppost = sb.toString().getBytes(SystemDataEncod);
                // With upload gzip on, the whole text portion is compressed as one gzip block, and
                // its hex form is logged before it is sent.
                if (m_uploadOpenGzip && temppost.length > 0) {
                    byte[] bzip = gZipBytes(temppost);
                    AppLogs.printLog("pjsua", "压缩上传的联系人数据:"
                            + Bytes2HexString(bzip));
                    PostContextLength += bzip.length;
                    outstream.write(bzip);
                } else {
                    PostContextLength += temppost.length;
                    outstream.write(temppost);
                }
                sb.setLength(0);
            }
        } catch (Exception e) {
            AppLogs.printException(e);
        } finally {
            // Closing the stream here also ends the request body on the connection, which is
            // needed before the response can be read.
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException e) {
                }
                outstream = null;
            }
        }
        return PostContextLength;
    }

    /**
     * Uppercase hexadecimal digit characters indexed by nibble value, 0 to 15.
     */
    private static final byte[] hex = "0123456789ABCDEF".getBytes();

    /**
     * Maps each byte to two uppercase hex characters, high nibble first. The mask after the shift
     * keeps negative bytes in range: 0xFF (-1) gives "FF", and 0x1F gives "1F". An empty array
     * gives an empty string.
     */
    public static String Bytes2HexString(byte[] b) {
        byte[] buff = new byte[2 * b.length];
        for (int i = 0; i < b.length; i++) {
            buff[2 * i] = hex[(b[i] >> 4) & 0x0f];
            buff[2 * i + 1] = hex[b[i] & 0x0f];
        }
        return new String(buff);
    }

    /**
     * Fills pcb from a connection, or from an error message passed as a String, and returns the
     * HTTP status. It returns -1 when there is no connection, no network or an exception. The
     * finally block disconnects the connection on every path after the cast, so the connection
     * cannot be reused after this call.
     */
    public int explanHttpResponse(RequestCallBackInfo pcb, Object httpObject) {
        int responseCode = -1;
        // No connection object or no network leaves the status at its default of 500 and
        // requestStatus false.
        if (httpObject == null || !NetState.checkNetConnection()) {
            pcb.serverCallBackInfo = "网络异常";
            return responseCode;
        }
        if (httpObject.getClass() == String.class) {
            pcb.requestStatus = false;
            pcb.serverCallBackInfo = "网络异常";
            pcb.errorInfo = httpObject.toString();
            return responseCode;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) httpObject;
            responseCode = conn.getResponseCode();
            // For 489 this returns at once and records the authentication failure in pcb
            // (requestStatus false). The finally block still disconnects.
            if (responseCode == g_httpUserAuthenticateCode) {
                checkUserAuthenticate(pcb, responseCode, true);
                return g_httpUserAuthenticateCode;
            }
            // Status-only mode: 200 counts as success, and any other code is a failure whose
            // serverStatusCode keeps its default.
            if (!isGetResultData) {
                if (responseCode == HttpStatus.SC_OK) {
                    pcb.serverStatusCode = HttpStatus.SC_OK;
                    pcb.requestStatus = true;
                } else {
                    pcb.requestStatus = false;
                    pcb.serverCallBackInfo = "网络异常";
                }
                return responseCode;
            }
            pcb.requestStatus = false;
            InputStream errorStream = conn.getErrorStream();
            // Success requires both status 200 and no error stream. Any other status, such as 304
            // for a not-modified resource, falls through to the error branches below.
            if (errorStream == null && responseCode == HttpStatus.SC_OK) {

                InputStream entityStream = HttpJarNet
                        .getHttpAccpetEcoding(conn);
                if (entityStream != null) {
                    pcb.serverStatusCode = HttpStatus.SC_OK;
                    // The body is decoded as UTF-8 after any gzip or deflate unwrapping.
                    // requestStatus is true whenever decoding produced a string, so an empty body
                    // still counts as success. The Last-Modified response header is kept for the
                    // caller.
                    pcb.serverCallBackInfo = GetFileDataString(entityStream,
                            null);
                    pcb.m_LastModfied = HttpJarNet.getHttpLastModfied(conn);
                    try {
                        entityStream.close();
                    } catch (IOException e) {
                    }
                    entityStream = null;
                    pcb.requestStatus = pcb.serverCallBackInfo != null;
                } else {
                    pcb.requestStatus = false;
                    pcb.serverCallBackInfo = "网络异常";
                    pcb.errorInfo = "NetWork Request Entity is empty!";
                }
                return responseCode;
            }
            if (errorStream != null) {
                // A 200 response that still has an error stream is recorded as 500. Otherwise the
                // real code is kept and the error body becomes errorInfo.
                pcb.serverStatusCode = responseCode != HttpStatus.SC_OK ? responseCode
                        : HttpStatus.SC_INTERNAL_SERVER_ERROR;
                pcb.serverCallBackInfo = "网络异常";
                pcb.errorInfo = GetFileDataString(errorStream, null);
                try {
                    errorStream.close();
                } catch (IOException e) {
                }
                errorStream = null;
                return responseCode;
            }
            // Covers codes without an error body. For example, a 304 gives errorInfo "Http Error
            // Code is :304".
            pcb.serverStatusCode = responseCode != HttpStatus.SC_OK ? responseCode
                    : HttpStatus.SC_INTERNAL_SERVER_ERROR;
            pcb.serverCallBackInfo = "网络异常";
            pcb.errorInfo = "Http Error Code is :" + pcb.serverStatusCode;
        } catch (Exception e) {
            setExceptionToHttpCallBackInfo(e, pcb);
            responseCode = -1;
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e2) {
                    AppLogs.printException(e2);
                }
            }
        }
        return responseCode;
    }

    /**
     * Reads the stream to its end into memory and decodes it. A null or empty Encod falls back to
     * SystemDataEncod. Returns null when stream is null or when reading or decoding fails. It does
     * not close the input stream; callers do that.
     */
    public static String GetFileDataString(InputStream stream, String Encod) {
        String result = null;
        if (stream != null) {
            if (Encod == null || Encod.equals("")) {
                Encod = HttpJarNet.SystemDataEncod;
            }
            ByteArrayOutputStream outStream = null;
            try {
                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = stream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                result = new String(outStream.toByteArray(), Encod);
            } catch (Exception e) {
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e1) {
                    }
                    outStream = null;
                }
            }
        }
        return result;
    }

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public final boolean verify(final String arg0, final SSLSession arg1) {
            return true;
        }
    };

    /**
     * Builds the connection with the instance timeouts, scaled up when upload gzip is on. For
     * example, the 25 s POST default becomes 50 s to connect and 200 s to read. It then adds the
     * optional headers and If-Modified-Since, looked up under the full URL. Returns null on any
     * failure.
     */
    HttpURLConnection getConnectionHelper(String HelperUrl,
            Boolean IsFileUpload, boolean isPost) {
        HttpURLConnection conn = null;
        try {
            // Only POST needs the boundary; it is used only when IsFileUpload selects the
            // multipart content type.
            final String Post_BOUNDARY = isPost ? BOUNDARY : null;
            conn = getConnectionHelperByExport(
                    HelperUrl,
                    IsFileUpload,
                    isPost,
                    Post_BOUNDARY,
                    m_uploadOpenGzip ? connectionTimerOut * 2
                            : connectionTimerOut,
                    m_uploadOpenGzip ? connectionResponseTimerOut * 8
                            : connectionResponseTimerOut);
            if (conn != null) {
                if (m_resultJson) {
                    HttpJarNet.setHttpOpenJson(conn, true);
                }
                if (m_downOpenGzip) {
                    HttpJarNet.setHttpDownOpenGzip(conn, true);
                }
                if (m_uploadOpenGzip) {
                    AppLogs.printLog("pjsua", "已设置content-encoding为gzip");
                    HttpJarNet.setHttpUploadOpenGzip(conn);// 设置为压缩上传
                }
                // These headers are set before the body is written, because getOutputStream would
                // start the request.
                HttpJarNet.setHttpAuthenticateToken(conn);
                String serverLast_Modified = HttpJarNet
                        .getLastModiefInfo(HelperUrl);
                HttpJarNet.setHttpLastModfied(conn, serverLast_Modified);
            }
        } catch (Exception e) {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e1) {
                    AppLogs.printException(e1);
                }
            }
            conn = null;
        }
        return conn;
    }

    /**
     * Sets a JVM-wide system property, so on SDK 8 and below keep-alive is switched off for every
     * connection in the process, not just this one.
     */
    private static void disableConnectionReuseIfNecessary() {
        // keep-alive is switched off on SDK 8 and below
        try {
            if (ConstellationUtils.safeParseInt(Build.VERSION.SDK) <= 8) {
                System.setProperty("http.keepAlive", "false");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Built from the account, the OS SDK value, system information, the app version name, the
     * screen width and a constant from AppConstants. It is sent both as User-Agent and as
     * X-API-UA.
     */
    public static String getUserAgent() {
        return Constants.account
                + " (Android; OS/"
                + android.os.Build.VERSION.SDK
                + "; zh-cn; Branchs "
                + AppTool.getSystemInfo()
                + ") Version/"
                + AppTool.getVersionName()
                + " Device/"
                + AppTool.getScreenWidth()
                + " Ca/"
                + AppConstants.placeholderId;
    }

    public static HttpURLConnection setHttpLastModfied(
            HttpURLConnection connection, String LastModified) {
        // A null or empty value adds no header, so the server treats the request as unconditional.
        if (LastModified == null || "".equals(LastModified)) {
            return connection;
        }
        connection.setRequestProperty("If-Modified-Since", LastModified);
        return connection;
    }

    /**
     * Returns null when the header is absent or reading it fails.
     */
    public static String getHttpLastModfied(HttpURLConnection connection) {
        String LastModified = null;
        try {
            LastModified = connection.getHeaderField("Last-Modified");
        } catch (Exception e) {
            AppLogs.printException(e);
        }
        return LastModified;
    }

    public static void setDefaultHttpParmes(HttpRequestBase httpBase,
            boolean isPost) {
        // Starts from the request's existing parameters when they exist, so other settings are
        // kept, and overrides only the timeouts and redirect handling.
        HttpParams httpParameters = httpBase.getParams();
        if (httpParameters == null) {
            httpParameters = new BasicHttpParams();
        }
        int timeoutConnection = 20 * 1000;
        int timeoutSocket = 20 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClientParams.setRedirecting(httpParameters, true);
        httpBase.setParams(httpParameters);
        try {
            httpBase.setHeader("User-Agent",
                    HttpJarNet.getUserAgent());
        } catch (Exception e) {
        }

    }

    /**
     * Both branches apply 20 s connect and read timeouts, so POST and GET get the same values.
     */
    public static HttpURLConnection setHttpDefaultTimerOut(
            HttpURLConnection connection, boolean isPost) {
        final int timeoutConnection = isPost ? 20 * 1000 : 20 * 1000;
        final int timeoutSocket = isPost ? 20 * 1000 : 20 * 1000;
        connection.setConnectTimeout(timeoutConnection);
        connection.setReadTimeout(timeoutSocket);
        return connection;
    }

    public static HttpURLConnection setHttpDownOpenGzip(
            HttpURLConnection connection, boolean open) {
        if (open) {
            // An empty Accept-Encoding value is sent when open is false.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        } else {
            connection.setRequestProperty("Accept-Encoding", "");
        }
        return connection;
    }

    public static HttpURLConnection setHttpOpenJson(
            HttpURLConnection connection, boolean open) {
        connection.setRequestProperty("x-api-style", "json");
        return connection;
    }

    /**
     * Reads the user id and token from the app's shared preferences on every call, so a changed
     * login takes effect on the next request.
     */
    public static HttpURLConnection setHttpAuthenticateToken(
            HttpURLConnection connection) {
        SharePreferenceHelp preferenceHelp = SharePreferenceHelp
                .getInstance(Constants.getApplication());
        return setHttpAuthenticateToken(connection,
                preferenceHelp.getStringValue("userid"),
                preferenceHelp.getStringValue("dorrerelPassApitoken"));
    }

    public static HttpURLConnection setHttpAuthenticateToken(
            HttpURLConnection connection, String loginUserId, String loginToken) {
        connection.setRequestProperty("X-API-USERID", loginUserId);
        // A null token is sent as an empty header value; the user id is passed through unchanged.
        connection.setRequestProperty("X-API-TOKEN", loginToken == null ? ""
                : loginToken);
        connection.setRequestProperty("X-API-UA", HttpJarNet.getUserAgent());
        return connection;
    }

    public static HttpURLConnection setHttpUploadOpenGzip(
            HttpURLConnection connection) {
        // Only labels the body as gzip; the caller must actually compress what it writes.
        connection.setRequestProperty("content-encoding", "gzip");
        return connection;
    }

    /**
     * Wraps the body stream by its Content-Encoding, matched exactly and case-sensitively as
     * "gzip" or "deflate". Any other value or none gives the raw stream. Returns null when opening
     * the stream throws.
     */
    public static InputStream getHttpAccpetEcoding(HttpURLConnection connection) {
        InputStream stream = null;
        try {
            String ContentEncode = connection.getContentEncoding();
            if (ContentEncode != null && "gzip".equals(ContentEncode)) {
                stream = new GZIPInputStream(connection.getInputStream());
            } else if (ContentEncode != null
                    && "deflate".equals(ContentEncode)) {
                stream = new InflaterInputStream(connection.getInputStream());
            } else {
                stream = connection.getInputStream();
            }
        } catch (Exception e) {
        }
        return stream;
    }

    public static HttpURLConnection getConnectionHelperByExport(
            String HelperUrl, Boolean IsFileUpload, boolean isPost,
            String Post_BOUNDARY) {
        // Uses the fixed 20 s defaults from setHttpDefaultTimerOut instead of caller-supplied
        // timeouts.
        return setHttpDefaultTimerOut(
                getConnectionHelperByExportBase(HelperUrl, IsFileUpload,
                        isPost, Post_BOUNDARY, true), isPost);
    }

    public static HttpURLConnection getConnectionHelperByExport(
            String HelperUrl, Boolean IsFileUpload, boolean isPost,
            String Post_BOUNDARY, int ConnectionTimerOut, int ReadTimerOut) {
        // The base method can return null on failure; the timeout calls below dereference the
        // result directly.
        HttpURLConnection conn = getConnectionHelperByExportBase(HelperUrl,
                IsFileUpload, isPost, Post_BOUNDARY, true);
        conn.setConnectTimeout(ConnectionTimerOut);
        conn.setReadTimeout(ReadTimerOut);
        return conn;
    }

    /**
     * Creates the connection with Connection: Close and a UTF-8 Charset header. POST enables
     * output, disables caching and sets either the multipart type with the given boundary or
     * form-urlencoded; GET enables caching. Returns null when the URL or the setup fails.
     */
    static HttpURLConnection getConnectionHelperByExportBase(String HelperUrl,
            Boolean IsFileUpload, boolean isPost, String Post_BOUNDARY,
            boolean setAgent) {
        HttpURLConnection conn = null;
        try {
            try {
                // This runs before the connection is opened, so the keep-alive property applies to
                // this connection.
                disableConnectionReuseIfNecessary();
                URL url = new URL(HelperUrl);
                if ("https".equals(url.getProtocol())) {
                    HttpsURLConnection https = (HttpsURLConnection) url
                            .openConnection();
                    conn = https;
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }
                conn.setDoInput(true);
                conn.setInstanceFollowRedirects(true);
                if (setAgent) {
                    try {
                        conn.setRequestProperty("User-Agent",
                                HttpJarNet.getUserAgent());
                    } catch (Exception e) {
                    }
                }
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestProperty("Charset", "UTF-8");
                if (isPost) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);

                    conn.setRequestProperty(
                            "Content-Type",
                            IsFileUpload ? "multipart/form-data;boundary="
                                    + Post_BOUNDARY
                                    : "application/x-www-form-urlencoded");
                } else {
                    conn.setRequestMethod("GET");
                    conn.setUseCaches(true);
                }
            } catch (Exception e) {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }
        } catch (Exception e) {
            AppLogs.printException(e);
        }
        return conn;
    }

    /**
     * Compresses data into a complete gzip byte array. finish writes the gzip trailer before the
     * bytes are copied. Returns null if compression fails.
     */
    public static byte[] gZipBytes(byte[] data) {
        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish();
            gzip.close();
            b = bos.toByteArray();
            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Gzips the file into outGzipFile and returns the absolute path of the output. Returns "" when
     * the source file does not exist or when compression fails; on failure, the partial output
     * file is deleted.
     */
    public static String compressGzipFile(String file, String outGzipFile,
            long maxReadFileLength) {
        if (FileManager.getInstance().checkFile(file)) {
            try {
                File fileOut = FileManager.getInstance().creatNewFile(
                        outGzipFile);
                BufferedOutputStream out = new BufferedOutputStream(
                        new GZIPOutputStream(new FileOutputStream(fileOut)));
                RandomAccessFile buffer_input = new RandomAccessFile(file, "r");
                byte[] buffer = new byte[2048];
                int file_read = 0;

                // Same tail limit as in writeHttpPostStream: with a limit of 1000, a 4000-byte
                // file is read from offset 3000.
                if (maxReadFileLength > 0) {
                    if (buffer_input.length() > maxReadFileLength) {
                        buffer_input.seek(buffer_input.length()
                                - maxReadFileLength);
                    }
                }
                while ((file_read = buffer_input.read(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, file_read);
                }
                buffer_input.close();
                buffer_input = null;
                // Closing the buffered gzip stream flushes it and writes the gzip trailer, so the
                // returned file is complete.
                out.close();
                return fileOut.getAbsolutePath();
            } catch (Exception e) {
                AppLogs.printException(e);
                try {
                    FileManager.getInstance().deleteFile(outGzipFile);
                } catch (Exception e1) {
                    AppLogs.printException(e1);
                }

            }
        }
        return "";
    }

    /**
     * Stores a value in shared preferences. getLastModiefInfo reads it back by the same key when
     * If-Modified-Since headers are set.
     */
    public static void setLastModiefInfo(String key, String value) {
        SharePreferenceHelp preferenceHelp = SharePreferenceHelp
                .getInstance(Constants.getApplication());
        preferenceHelp.setStringValue(key, value);
    }

    public static String getLastModiefInfo(String key) {
        SharePreferenceHelp preferenceHelp = SharePreferenceHelp
                .getInstance(Constants.getApplication());
        return preferenceHelp.getStringValue(key);
    }
}
