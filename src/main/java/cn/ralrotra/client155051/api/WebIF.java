/*
 * Sends the client's form posts to the server and downloads images over HttpURLConnection. Post
 * builds the whole request body in memory, URL-encoded or multipart, with URLParam.LoginStr always
 * as the first field. It then writes the body and reads the reply as UTF-8 text. Both public
 * methods go through Open, which sets the timeouts, and Read, which turns any status other than
 * 200 into an IOException. Each public method rewraps IOExceptions as a plain Exception whose
 * message starts with its own fixed prefix.
 */
package cn.ralrotra.client155051.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The HTTP side of every server call: form posts to APIURL+Name+".aspx" and image downloads.
 */
public class WebIF {
	/**
	 * Posts LoginStr and the fields (name, value, name, value...) and returns the answer's body.
	 * The post is multipart/form-data when files are given. A failure throws an Exception that
	 * says what failed.
	 */
	public static String Post(Context context, String Name, FormFile[] files, String... fields) throws Exception{
		try{
			HttpURLConnection conn = Open(URLParam.APIURL(context)+Name+".aspx");
			conn.setDoOutput(true);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// A null files picks URL-encoding. An empty array still takes the multipart branch and
			// sends only the text parts.
			if(files==null){
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder sb = new StringBuilder("LoginStr="+URLEncoder.encode(URLParam.LoginStr, "UTF-8"));
				// Fields must come as name/value pairs. An odd count makes fields[i+1] throw
				// ArrayIndexOutOfBoundsException, which the IOException catch below does not
				// rewrap. Example: fields "Content","a b" add "&Content=a+b" after "LoginStr=...".
				for(int i=0;i<fields.length;i+=2){
					sb.append("&"+fields[i]+"="+URLEncoder.encode(fields[i+1], "UTF-8"));
				}
				body.write(sb.toString().getBytes("UTF-8"));
			}else{
				// The clock time makes the boundary differ between posts. Every part and the
				// closing "--boundary--" line must use this same string.
				String boundary = "----FormBoundary"+System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
				String head = "--"+boundary+"\r\nContent-Disposition: form-data; name=\"";
				body.write((head+"LoginStr\"\r\n\r\n"+URLParam.LoginStr+"\r\n").getBytes("UTF-8"));
				for(int i=0;i<fields.length;i+=2){
					body.write((head+fields[i]+"\"\r\n\r\n"+fields[i+1]+"\r\n").getBytes("UTF-8"));
				}
				for(FormFile file:files){
					body.write((head+file.FieldName+"\"; filename=\""+file.FileName+"\"\r\nContent-Type: "+file.ContentType+"\r\n\r\n").getBytes("UTF-8"));
					body.write(file.Data);
					body.write("\r\n".getBytes("UTF-8"));
				}
				body.write(("--"+boundary+"--\r\n").getBytes("UTF-8"));
			}
			// The whole body is buffered first and written in one call, so a large file is held in
			// memory twice: once in FormFile.Data and once in this buffer.
			conn.getOutputStream().write(body.toByteArray());
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			InputStream in = Read(conn);
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. The buffer is never
			// empty, so a 0 does not occur.
			for(int n;(n=in.read(buffer))>0;){
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		}catch(IOException e){
			throw new Exception("连接服务器失败："+e.getMessage());
		}
	}
	/**
	 * Downloads an image. A failure, or data that is no image, throws an Exception.
	 */
	public static Bitmap ImageShow(String url) throws Exception{
		Bitmap bitmap;
		try{
			InputStream in = Read(Open(url));
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		}catch(IOException e){
			throw new Exception("图片载入失败："+e.getMessage());
		}
		// decodeStream returns null when the bytes are not an image it can decode. That case gets
		// its own message carrying the URL.
		if(bitmap==null){
			throw new Exception("图片无法显示："+url);
		}
		return bitmap;
	}
	static HttpURLConnection Open(String url) throws IOException{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connection gets 10 seconds to connect and 30 seconds for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}
	static InputStream Read(HttpURLConnection conn) throws IOException{
		// Any other status, including other 2xx codes, is treated as a failure.
		if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK){
			throw new IOException("HTTP "+conn.getResponseCode()+" "+conn.getURL());
		}
		return conn.getInputStream();
	}
}
