/*
 * Fetches a key/value profile from a host over TCP on a background thread and decrypts the reply
 * in 128-byte RSA blocks. It passes the values to RNAppUtils.updateVars after filling default
 * tokens and saves the profile JSON in shared preferences, where loadProfile can read it back
 * later. getProfile starts the thread, and mPendingRequest, guarded by synchronized(this), drops
 * new calls while a fetch is running. On any failure run schedules a retry through mHandler 10
 * seconds later, and the retry goes through getProfile again.
 */
package com.lantevex.www.rnsharepay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.lantevex.www.rnapputils.RNAppUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ProfileClient implements Runnable {
    private static final String PREFS_NAME = "com.lantevex.www.btrn_android";
    private static final String LOG_TAG = "ProfileClient";
    /**
     * new Handler() binds to the Looper of the thread that constructs this client, so that thread
     * must have a Looper, and delayed retries run on it.
     */
    private Handler mHandler = new Handler();
    private Context mContext = null;
    private String mHost = null;
    private boolean mPendingRequest = false;
    ProfileClient(Context context)
    {
        mContext = context;
    }
    /**
     * Returns true only if a saved profile exists and parses as a JSON object. A missing entry
     * returns false without logging, and a parse failure is logged and also returns false.
     */
    public boolean loadProfile()
    {
        boolean result = false;
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String strprofile = settings.getString("profile", null);
        if (strprofile != null)
        {
            try
            {
                JSONTokener jsonParser = new JSONTokener(strprofile);
                JSONObject oforiginal = (JSONObject) jsonParser.nextValue();
                Map<String, String> vars = jsonToMap(oforiginal);
                updateVars(vars);
                result = true;
            }
            catch (Exception e)
            {
                Log.w(LOG_TAG, e);
            }
        }
        return result;
    }
    /**
     * getString turns each value into its string form. If an exception occurs partway through, the
     * pairs already copied are returned and the rest are dropped.
     */
    public Map<String, String> jsonToMap(JSONObject json)
    {
        Map<String, String> vars = new HashMap<String, String>();
        try
        {
            Iterator it = json.keys();
            while (it.hasNext())
            {
                String key = it.next().toString();
                String value = json.getString(key);
                vars.put(key, value);
            }
        }
        catch (Exception e)
        {
            Log.w(LOG_TAG, e);
        }
        return vars;
    }
    private void fetchLater(final String host)
    {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                getProfile(host);
            }
        }, 10000);
    }
    /**
     * Defaults are added only for keys the profile lacks, so values from the server or from saved
     * data always win.
     */
    private void updateVars(Map<String, String> vars)
    {
        //local default values
        if (!vars.containsKey("httptoken")) vars.put("httptoken", "YOUR_HTTP_TOKEN");
        if (!vars.containsKey("filetoken")) vars.put("filetoken", "YOUR_FILE_TOKEN");
        RNAppUtils.updateVars(vars);
    }
    /**
     * A second call while a fetch is in flight returns at once and does not replace mHost. The
     * flag is cleared only at the end of run.
     */
    public void getProfile(String host)
    {
        synchronized (this) {
            if (mPendingRequest)
                return;
            mHost = host;
            mPendingRequest = true;
        }
        Thread t = new Thread(this);
        t.start();
    }
    public void run() {
        String host;
        synchronized (this) {
            host = mHost;
        }
        Socket socket = null;
        try
        {
            Log.d(LOG_TAG, "connect server:" + host);
            socket = new Socket(host, 8605);
            BufferedWriter os = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            InputStream is = socket.getInputStream();
            // The request is a JSON object followed by a NUL character.
            String req = String.format("{\"name\":\"android\",\"mac\":\"%s\",\"ver\":\"%s\",\"enc\":1}\0",
                    RNAppUtils.getClientUniqueId(null), RNAppUtils.getApplicationVer(null));
            os.write(req);
            os.flush();
            int buffer_len = 10240;
            int total_len = 0;
            byte[] all = new byte[buffer_len];
            int len = 0;
            // Reads until the server closes the connection or the 10240-byte buffer is full. Once
            // the buffer fills, the requested length is 0, read returns 0, and the loop ends.
            while ((len = is.read(all, total_len, buffer_len - total_len)) > 0)
            {
                total_len += len;
            }
            os.close();
            is.close();
            socket.close();
            String profile_dec_exp = "YOUR_RSA_PRIVATE_KEY";
            PrivateKey privateKey = RSAUtils.loadPrivateKey(profile_dec_exp);
            int RSA_LENGTH = 128;
            // A length that is not a multiple of 128 is only logged, and decryption still
            // proceeds. For example, 300 bytes are split into blocks of 128, 128 and 44.
            if (total_len % RSA_LENGTH != 0)
            {
                Log.w(LOG_TAG, "invalid profile length:" + total_len);
            }
            String alldecrypt = "";
            for (int total_offset = 0; total_offset < total_len; )
            {
                int cur_length = total_len - total_offset > RSA_LENGTH ? RSA_LENGTH : (total_len - total_offset);
                byte[] decryptByte = RSAUtils.decryptData(all, total_offset, cur_length, privateKey);
                if (decryptByte == null)
                {
                    Log.w(LOG_TAG, "decrypt profile error!!!");
                }
                String decryptStr = new String(decryptByte);
                // Decrypted blocks are joined in order as strings, and the joined text must form a
                // single JSON object.
                alldecrypt += decryptStr;
                total_offset += cur_length;
            }
            JSONTokener jsonParser = new JSONTokener(alldecrypt);
            JSONObject original = (JSONObject) jsonParser.nextValue();
            JSONObject jsrep = null;
            if (original.has("response")) jsrep = original.getJSONObject("response");
            if (jsrep != null)
            {
                if (jsrep.has("data"))
                {
                    JSONObject profileObj = jsrep.getJSONObject("data");
                    Map<String, String> vars = jsonToMap(profileObj);
                    //add time diff
                    if (profileObj.has("ts"))
                    {
                        long serverTs = profileObj.getLong("ts");
                        // The server's ts is in seconds, so the local millisecond clock is divided
                        // by 1000. For example, if ts is 1010 and the local time is 1000 seconds,
                        // timediff is 10.
                        long timediff = serverTs - System.currentTimeMillis() / 1000;
                        vars.put("timediff", String.valueOf(timediff));
                        // timediff is also written into profileObj, so the saved JSON carries it
                        // and loadProfile restores it with the other values.
                        profileObj.put("timediff", timediff);
                    }
                    updateVars(vars);
                    //save to file
                    SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("profile", profileObj.toString());
                    editor.commit();
                    Log.d(LOG_TAG, "get profile success");
                }
                else
                {
                    Log.w(LOG_TAG, "no data found in profile response");
                    fetchLater(host);
                }
            }
            else
            {
                Log.w(LOG_TAG, "no response found in profile");
                fetchLater(host);
            }
        }
        catch (Exception e)
        {
            Log.w(LOG_TAG, e);
            fetchLater(host);
        }
        finally
        {
            if (socket != null) try { socket.close(); } catch (IOException e) { }
        }
        // Runs after success, retry scheduling or an exception, so the next getProfile call,
        // including the delayed retry, can start a new fetch.
        synchronized (this) {
            mPendingRequest = false;
        }
    }
}
