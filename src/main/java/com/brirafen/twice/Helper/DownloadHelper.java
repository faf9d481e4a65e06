/*
 * Downloads a URL into the app's private internal storage and reads, parses or deletes JSON
 * version files kept there. One shared instance holds the context from the first getInstance call.
 * openFileOutput and getFilesDir both use that context, so written files and later reads refer to
 * the same directory.
 */
package com.brirafen.twice.Helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class DownloadHelper {

    private static DownloadHelper ourInstance = null;

    private Context mContext;

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static DownloadHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new DownloadHelper(context);
        }

        return ourInstance;
    }

    private DownloadHelper(Context context) {
        mContext = context;
    }

    public void doDownload(String strUrl, String fileName) throws Exception {

        Log.d("test", "download " + fileName + " file.");

        URL url = new URL(strUrl);
        URLConnection conn = url.openConnection();
        // Opens the connection and stream synchronously, so the call blocks until data arrives or
        // an error is thrown.
        InputStream is = conn.getInputStream();

        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Get requested file
        int current = 0;
        // Reads one byte at a time and buffers the whole file in memory before anything is
        // written. The stream is closed whether or not the whole file arrived.
        try {
            while((current=bis.read())!=-1){
                baos.write(current);
            }
        } finally {
            bis.close();
        }

        byte[] data = baos.toByteArray();
        // The file is only written after the full download succeeds; a failed download or write
        // throws.
        if (!writeFile(data, fileName)) {
            throw new IOException("could not write " + fileName);
        }
    }

    public boolean writeFile(byte[] data, String fileName) {
        Log.d("test", "create " + fileName + " file.");

        // Write errors are logged; the result tells whether the file was written.
        boolean written = false;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
            // this app.
            fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data);
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return written;
    }

    public JSONObject loadLocalVersion(String fileName){
        JSONObject version = null;
        // Same directory openFileOutput writes to, so a file saved by writeFile can be read back
        // here; a missing file gives null.
        File versionFile = new File(mContext.getFilesDir(), fileName);

        if(!versionFile.exists()){
            return version;
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(versionFile));

            StringBuffer buffer = new StringBuffer();
            String str = null;
            // readLine drops line breaks, so lines are joined directly; valid JSON treats those
            // breaks only as whitespace, so parsing is unaffected.
            while((str = reader.readLine()) != null){
                buffer.append(str);
            }
            version = new JSONObject(buffer.toString());
        }catch(Exception e){
            // Unreadable or invalid JSON is logged and leaves the result null, the same as a
            // missing file.
            e.printStackTrace();
        }finally{
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return version;
    }

    public boolean removeLocalVersion(String fileName){

        boolean result = false;
        File versionFile = new File(mContext.getFilesDir(), fileName);

        if(versionFile.exists()){
            // Returns false both when the file is absent and when deletion fails.
            result = versionFile.delete();
        }

        return result;
    }
}
