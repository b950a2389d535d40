/*
 * Sends a local file to a URL as a POST body holding a serialized FormFile and returns the reply
 * as a stream or a UTF-8 string. getUploadFile is the receiving side and turns such a body back
 * into a FormFile.
 */
package com.dorvano.common.http.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadHelper {
	
    private static final String CHARSET = "utf-8";
    
    /**
     * Reads the reply to its end in 1 KB chunks, closes the stream, then decodes the whole buffer
     * as UTF-8.
     */
    public static String upload4String(String url, String path) throws Exception {
    	InputStream is = upload4Stream(url, path);
        byte[] bs = new byte[1024];
        // collect all bytes first so multi-byte characters are not split between reads
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            while (true) {
                int len = is.read(bs);
                if (len <= 0) {
                    break;
                }
                buffer.write(bs, 0, len);
            }
        } finally {
            is.close();
        }
        return new String(buffer.toByteArray(), CHARSET);
    }
    
	public static InputStream upload4Stream(String url, String path) throws Exception {
        HttpURLConnection connection = initConnection(url);
        InputStream is = null;
        FormFile file = new FormFile(new File(path));
		ObjectOutputStream os = null;
        try {
        	// The object is fully written before the reply is requested; the returned stream stays
        	// open and the caller must close it.
        	os = new ObjectOutputStream(connection.getOutputStream());
        	os.writeObject(file);
            is = connection.getInputStream();
        } finally {
        	if(os != null) {
        		os.close();
        	}
        }
        return is;
	}
	
    private static HttpURLConnection initConnection(String url) throws IOException {
        URL connUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connUrl.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Redirects are not followed, and identity encoding asks for an uncompressed reply, so the
        // raw body is read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.connect();
        return connection;
    }
    
    public static FormFile getUploadFile(InputStream is) throws Exception {
    	FormFile file = null;
    	// A null stream yields null rather than an exception.
    	if(is != null) {
			ObjectInputStream ois = new ObjectInputStream(is);
			// Allows FormFile, Long and Number; the trailing !* rejects any other class met while
			// reading.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"com.dorvano.common.http.upload.FormFile;java.lang.Long;java.lang.Number;!*"));
    		file = (FormFile) ois.readObject();
    	}
		return file;
    	
    }
	
	/**
	 * Posts the file named by the second argument to the URL in the first, using defaults when
	 * they are absent.
	 */
	public static void main(String[] args) throws Exception {
		String str = upload4String(args.length > 0 ? args[0] : "http://192.168.1.173:8080/saigame/pupload.do", args.length > 1 ? args[1] : "D:\\test.png");
		System.out.println(str);
	}
}
