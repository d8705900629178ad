/*
 * Runs one community request on an AsyncTask. doInBackground takes the first
 * VsCommunityRequestParam; for method 0, doPost resolves its action ID to a URL, 3DES-encrypts the
 * parameter string, posts it and reads the body back as text. The optional VSCommunityUI is called
 * on the UI thread when the task starts and on progress updates, and the ResponseListener gets the
 * string in onPostExecute. Any failure, and any other method, yields an empty string. doGet and
 * makeCallBack form a separate path that reads a GET response line by line and calls the listener
 * directly.
 */
package com.bellalio.videoeditor.videomaker.VsCommunity.Api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import app.security.crypto.des.KeyEncoder;
import app.security.crypto.des.ThreeDes;

import com.bellalio.videoeditor.videomaker.VsCommunity.entity.VsCommunityRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *异步http请求类
 * 
 * 
 */
public class VSAsyncRequestEntity extends AsyncTask<VsCommunityRequestParam, Integer, String> {
    private static final String TAG = "VideoShowAsyncRequestEntity";
    /**
     * Optional and null after the one-argument constructor. In that case onPreExecute skips it and
     * onProgressUpdate only logs.
     */
    private VSCommunityUI _VideoShowUpdateUI;

    /**
     * Receives each result from onPostExecute and makeCallBack. When it is null, the result is
     * logged as an error and dropped.
     */
    private ResponseListener _responseListener;

    public static final String METHOD_POST = "POST";
    /**
     * Connect timeout in milliseconds (30 s), passed to setConnectTimeout.
     */
    public static final int TIME_OUT = 30000;
    public static final int HTTP_OK = 200;

    public VSAsyncRequestEntity(ResponseListener _responseListener) {
        this._responseListener = _responseListener;
    }

    public VSAsyncRequestEntity(VSCommunityUI mUIUpdataImpl, ResponseListener _responseListener) {
        super();
        this._VideoShowUpdateUI = mUIUpdataImpl;
        this._responseListener = _responseListener;
    }

    public VSCommunityUI get_VideoShowUpdateUI() {
        return _VideoShowUpdateUI;
    }

    public void set_VideoShowUpdateUI(VSCommunityUI _VideoShowUpdateUI) {
        this._VideoShowUpdateUI = _VideoShowUpdateUI;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCancelled(String result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        // With no listener, the result is discarded even when the request succeeded.
        if (this._responseListener == null) {
            LogUtil2.logError(TAG, "_ActionApiInterFace OnVideoShowInitUI error by not init");
            return;
        }
        this._responseListener.ResponseCallBack(result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so the UI can show its initial
        // state.
        if (this._VideoShowUpdateUI != null) {
            this._VideoShowUpdateUI.OnVideoShowInitUI();
            LogUtil2.logError(TAG, "VSCommunityUI OnVideoShowInitUI error by  callback");
        }
    }

    /***
     * 设置下载进度
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (this._VideoShowUpdateUI == null) {
            LogUtil2.logError(TAG, "VSCommunityUI _VideoShowUpdateUI  error by  not init");
            return;
        }

        // Only the first progress value is forwarded; an empty varargs array would throw
        // ArrayIndexOutOfBoundsException here.
        this._VideoShowUpdateUI.OnVideoShowUpdateUI(progress[0]);

    }

    @Override
    protected String doInBackground(VsCommunityRequestParam... params) {

        // Only the first parameter is used and any extra ones are ignored; calling execute with no
        // parameters throws here.
        VsCommunityRequestParam requestParam = params[0];
        // Because it starts empty, a method other than 0 reaches the listener as '', the same as a
        // failed post.
        String response = "";
        
        // 只处理POST请求（请求方式为0），其他方式返回空串
        if (requestParam.getHttpMothod() == 0) {
            response = doPost(requestParam);
        }

        return response;

    }

    private String doPost(VsCommunityRequestParam requestParam) {
        String serverUrl = VSCommunityConfig.getserveurlByActionID(requestParam.getActionID());
        LogUtil2.logError(TAG, "post =====>" + serverUrl);

        String response = "";
        HttpURLConnection httpURLConnection = null;

        try {

            // Derives the key text from the seed on each call; its UTF-8 bytes then serve as the
            // 3DES key below.
            String privateKey = KeyEncoder.encode("YOUR_KEY_SEED", 3, "UTF-8");
            String dateString = requestParam.getDataToString();
            System.out.println("paraJson[" + dateString + "]");
            // The body is the 3DES-encrypted UTF-8 bytes of the parameter string, so
            // Content-Length below uses the encrypted length, not the string length.
            byte[] data = ThreeDes.encrypt(privateKey.getBytes("UTF-8"), dateString.getBytes("UTF-8"));
            System.out.println("threeDesValue[" + new String(data, "utf-8") + "]");
            httpURLConnection = (HttpURLConnection) new URL(serverUrl).openConnection();
            httpURLConnection.setConnectTimeout(TIME_OUT);// 连接超时 单位毫秒
            // 参数设置
            httpURLConnection.setDoOutput(true);// 需要输出
            httpURLConnection.setDoInput(true);// 需要输入
            httpURLConnection.setUseCaches(false);// 不允许缓存
            httpURLConnection.setRequestMethod(METHOD_POST);// 设置POST方式连接
            // 设置请求属性
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            httpURLConnection.setRequestProperty("Charset", "UTF-8");// 设置编码
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            // 连接,也可以不用明文connect，使用下面的httpURLConnection.getOutputStream()会自动connect
            httpURLConnection.connect();

            // 获得输出流，向服务器输出数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            DataOutputStream dos = new DataOutputStream(outputStream);
            dos.write(data);
            dos.flush();
            // The body is written and the stream closed before getResponseCode, which waits for
            // the server's reply.
            dos.close();

            // 获得响应状态
            int resultCode = httpURLConnection.getResponseCode();
            // Only 200 counts as success. Any other status reads the error stream instead; that
            // stream may be null, and then the response stays empty.
            if (HTTP_OK == resultCode) {
                InputStream is = httpURLConnection.getInputStream();
                try {
                    response = getResponse(is);
                } finally {
                    // Closed in finally, so a failed read still releases the stream before the
                    // outer catch sets the response to ''.
                    is.close();
                }
                System.out.println("连接成功，response[" + response + "]");
            } else {
                InputStream is = httpURLConnection.getErrorStream();
                if (is != null) {
                    try {
                        response = getResponse(is);
                    } finally {
                        is.close();
                    }
                }
                System.out.println("连接失败，response[" + response + "]");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any failure, such as a bad URL, an encryption error or a timeout, resets the
            // response to ''.
            response = "";

        } finally {
            if (httpURLConnection != null) {
                // The disconnect runs after success, an error status and an exception alike.
                httpURLConnection.disconnect();
            }
        }

        return response;
    }

    private String getResponse(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads up to 1024 bytes per call until read returns -1, so a 2500-byte body takes at
        // least three reads, for example 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] dataResult = baos.toByteArray();
        // Decodes with the platform default charset, and the text is returned without any 3DES
        // decryption here.
        String result1 = new String(dataResult);
        return result1;
    }

    /**
     * Builds a GET for the action's URL with a new DefaultHttpClient on each call. A protocol or
     * I/O error leaves httpResponse null, and makeCallBack then logs and returns without calling
     * the listener.
     */
    private void doGet(VsCommunityRequestParam requestParam) {

        String getUrl = VSCommunityConfig.getserveurlByActionID(requestParam.getActionID());
        LogUtil2.logError(TAG, "get =====>" + getUrl);
        
        HttpResponse httpResponse = null;
        HttpGet httpget = new HttpGet(getUrl);
        HttpClient httpClient = new DefaultHttpClient();
        try {

            httpResponse = httpClient.execute(httpget);

        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        makeCallBack(httpResponse);

    }

    private void makeCallBack(HttpResponse httpResponse) {
        if (httpResponse == null) {
            LogUtil2.logError(TAG, "httpResponse is null");
            return;
        }
        String result = "";
        // 得到应答的字符串
        String retSrc = "";
        HttpEntity httpEntity = httpResponse.getEntity();

        InputStream is = null;
        BufferedReader br = null;
        try {
            is = httpEntity.getContent();

            br = new BufferedReader(new InputStreamReader(is));
            // readLine strips line terminators, so a body of 'a', a line break and 'b' is
            // delivered as 'ab'.
            while ((retSrc = br.readLine()) != null) {

                result += retSrc;
            }

        } catch (Exception e) {
            // 读取出错时仍回调已读到的内容
        } finally {
            closeInput(is, br);
        }

        // Unlike onPostExecute, this calls the listener on whatever thread runs makeCallBack, and
        // with whatever text was read before any error.
        if (this._responseListener == null) {
            LogUtil2.logError(TAG, "_ActionApiInterFace OnVideoShowInitUI error by not init");
            return;
        }

        this._responseListener.ResponseCallBack(result);
        LogUtil2.logError(TAG, "result ============>" + result);
    }

    /**
     * Each close has its own try, so a failure while closing the stream still lets the reader be
     * closed.
     */
    private void closeInput(InputStream is, BufferedReader br) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (br != null) {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义响应回调接口
     * 
     */
    public interface ResponseListener {
        /**
         * Receives the raw response text, which is empty when the POST path fails.
         */
        public void ResponseCallBack(String result);
    }

}
