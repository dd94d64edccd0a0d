package fi.iki.elonen;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveProxyServer extends NanoHTTPD{

	private static LiveProxyServer sInstance;
	
	private HttpClient mHttpClient = createHttpClient();
	
	/**
	 * Synchronized so concurrent first calls build one instance, which matters because every
	 * instance would bind the same fixed port.
	 */
	public synchronized static final LiveProxyServer getInstance(){
		if( sInstance==null ){
			sInstance = new LiveProxyServer();
		}
		return sInstance;
	}

	private LiveProxyServer(){
		super("127.0.0.1", 19928);
	}
	
	@Override
	public Response serve(IHTTPSession session) {
		Response response;
		try {
			Method method = session.getMethod();
			String url = session.getParms().get("url");
			String headers = session.getParms().get("headers");
			String type = session.getParms().get("type");
			System.out.println(method + " '" + url + "' ");
			System.out.println("headers:"+headers);
			// A missing type parameter matches none of the names and falls through to the binary
			// branch.
			if ("m3u8".equalsIgnoreCase(type)) {
				InputStream is = processM3u8(url,headers, false, 0);
				response = new Response(Response.Status.OK,
						"application/vnd.apple.mpegurl", is);
			} else  if ("m3u8v2".equalsIgnoreCase(type)) {
				InputStream is = processM3u8(url,headers, true, 0);
				response = new Response(Response.Status.OK,
						"application/vnd.apple.mpegurl", is);
			}  else  if ("local".equalsIgnoreCase(type)) {
				// Here the url parameter is a local file path, not a network address.
				InputStream is = processM3u8(url);
				response = new Response(Response.Status.OK,
						"application/vnd.apple.mpegurl", is);
			}else{
				response = processBinary(url,headers);
			}
		} catch (Exception e) {
			// Any failure in any branch becomes a 500 with a short text body instead of
			// propagating into NanoHTTPD.
			e.printStackTrace();
			response = new Response(Response.Status.INTERNAL_ERROR, "text/html",
					"error!");
		}
		return response;

	}
	
	/**
	 * Automatic redirects are off in the client params, so a 3xx reply is passed on as a body. The
	 * upstream status is never checked, and the fully buffered body is always served as 200
	 * octet-stream.
	 */
	private Response processBinary(String url,String headersStr) throws Exception {
		HttpGet get = buildHttpGet(url, headersStr);
		HttpResponse res = mHttpClient.execute(get);
		
		Header[] headers = res.getAllHeaders();
		for(Header h:headers){
			System.out.println("res head:"+h.getName()+"  "+h.getValue());
		}
		
		Header[] contentLengths = res.getHeaders("Content-Length");
		long contentLength = -1;
		if(contentLengths.length>0){
			contentLength = Long.valueOf(contentLengths[0].getValue());
		}
		InputStream is = getInputStream(res);
		// NanoHTTPD 只发送 available() 个字节(网络流只有已到的部分, gzip 流只有 1): 先读完 body, 长度以解开后的为准
		byte[] body = EntityUtils.toByteArray(new InputStreamEntity(is, -1));
		is = new ByteArrayInputStream(body);
		contentLength = body.length;
		Response response = new Response(
				Response.Status.OK, "application/octet-stream", is);
		if(contentLength>=0){
			response.addHeader("content-length", String.valueOf(contentLength));
		}
		
		return response;
	}

	private InputStream processM3u8(String file) throws FileNotFoundException {
		String m3u8 = getStringFromFile(file);
		return new ByteArrayInputStream(m3u8.getBytes());
	}

	private InputStream processM3u8(String url,String headersStr,boolean tsFlag,int redirects)
			throws ClientProtocolException, IOException {
		// This changes the shared client's params for every later request; redirects are instead
		// followed by the recursion below.
		mHttpClient.getParams().setParameter(
				"http.protocol.handle-redirects", false);
		HttpGet get = buildHttpGet(url, headersStr);
		HttpResponse res = mHttpClient.execute(get);
		System.out.println("url:" + url);
		String webPath = url.substring(0, url.lastIndexOf("/") + 1);
		int status = res.getStatusLine().getStatusCode();
		if (status == 301 || status == 302) {
			String location = res.getHeaders("location")[0].getValue();
			EntityUtils.consume(res.getEntity()); // 放回连接: 不放回时同一上游两次跳转后连接池就空了
			// The cap comes from the client's max-redirects parameter, 100 when unset; serve
			// starts the counter at 0.
			if (redirects >= mHttpClient.getParams().getIntParameter("http.protocol.max-redirects", 100)) {
				throw new ClientProtocolException("too many redirects: " + url);
			}
			// The recursion recomputes webPath from the new location, so relative segments resolve
			// against the final playlist URL.
			return processM3u8(location,headersStr, tsFlag, redirects + 1);
		} else {
			InputStream is = getInputStream(res);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			// A newline is added only between lines, so the output has no trailing newline, and
			// readLine turns CRLF endings into plain newlines.
			boolean beginFlag = true;
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				if (beginFlag) {
					beginFlag = false;
				} else {
					sb.append("\n");
				}
				if (!line.startsWith("#")) {
					StringBuilder lineUrl = new StringBuilder();
					if (line.startsWith("/")) {
						lineUrl.append(new URL(new URL(url), line)); // 以 / 开头的是站点根下的路径
					} else if (!line.startsWith("http")) {
						lineUrl.append(webPath);
						lineUrl.append(line);
					} else {
						lineUrl.append(line);
					}
					if (tsFlag) {
						// segment URLs are rewritten to go through this proxy
						sb.append("http://127.0.0.1:")
								.append(this.getListeningPort())
								.append("?url=")
								.append(URLEncoder.encode(lineUrl.toString(), "utf-8"))
								.append("&headers=")
								.append(headersStr);
					} else {
						sb.append(lineUrl.toString());
					}
				} else {
					// Tag and comment lines starting with "#" are copied verbatim.
					sb.append(line);
				}
			}
			is.close();
			// The rewritten playlist is encoded with the platform default charset.
			return new ByteArrayInputStream(sb.toString().getBytes());
		}
	}

	/**
	 * Returns "" for an empty path or a missing or zero-length file; only opening the stream can
	 * throw FileNotFoundException.
	 */
	private String getStringFromFile(String filePath) throws FileNotFoundException {  
		String res = "";  
		if (TextUtils.isEmpty(filePath)) {  
			return "";  
		}  
		File file = new File(filePath);  
		if (file == null || !file.exists() || file.length() <= 0) {  
			return "";  
		}  
		FileInputStream fis = new FileInputStream(file);  
		try {  
			// The length is cast to int, so the whole file must fit in a single array.
			int length = (int) file.length();  
			byte[] buffer = new byte[length];  
			int cnt = 0;  
			while (cnt < length) {  
				int readedLen = fis.read(buffer, cnt, length - cnt);  
				if (readedLen == -1) { // consider to be complete to avoid  
										// endless loop.  
					break;  
				}  
				cnt += readedLen;  
			}  
			res = new String(buffer, 0, length);  
		} catch (Exception e) {  
			e.printStackTrace();  
		} finally {  
			closeIO(fis);  
		}  
		return res;  
	}  

	private void closeIO(Closeable io) {  
		if (io != null) {  
			try {  
				io.close();  
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
		}  
	}  
	
	private InputStream getInputStream(HttpResponse res) throws IOException {
		Header[] hs = res.getHeaders("Content-Encoding");
		InputStream is;
		// Only the first Content-Encoding header is checked, and it must equal "gzip" exactly for
		// the stream to be unzipped.
		if (hs.length > 0 && "gzip".equals(hs[0].getValue())) {
			System.out.println("============gzip=====================");
			is = new GZIPInputStream(res.getEntity().getContent());
		} else {
			is = res.getEntity().getContent();
		}
		return is;
	}
	
	
	/**
	 * Turns off stale-connection checks, sets 15-second connect and read timeouts and uses 8 KB
	 * socket buffers.
	 */
	public static final HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();

        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
        HttpConnectionParams.setSoTimeout(params, 15 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return params;
    }

    public static final DefaultHttpClient createHttpClient() {

        final SchemeRegistry supportedSchemes = new SchemeRegistry();

        // Register the "http" protocol scheme, it is required
        // by the default operator to look up socket factories.
        final SocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Only plain http is registered, on default port 80.
        supportedSchemes.register(new Scheme("http", sf, 80));

        final HttpParams params = createHttpParams();
        HttpClientParams.setRedirecting(params, false);
        
        final ClientConnectionManager ccm =
                new ThreadSafeClientConnManager(params, supportedSchemes);
        // Create an HTTP client with the thread-safe connection manager
        return new DefaultHttpClient(ccm, params);
    }
    
    /**
     * 
     * 根据header json string，构造HttpGet
     * 
     * @param url
     * @param headersStr
     * @return
     */
    private HttpGet buildHttpGet(String url, String headersStr){
    	//因为前端传过来的是base64的字符串，在url encode到nanohttpd的时候'+'给转换成了空格，然后nanohttpd在对这个string做urlDecode的时候又没有做转换。
    	//所以在这里需要把空格转回'+'
    	if(headersStr!=null){
    		// The decoded bytes become a String in the default charset and must hold a JSON
    		// object.
    		headersStr = new String(Base64.decode(headersStr.replace(' ', '+').getBytes(), Base64.NO_WRAP));    		
    	}
    	HttpGet res = new HttpGet(url);
		try {
			if(headersStr!=null){
				JSONObject headersJson = new JSONObject(headersStr);			
				JSONArray headerNames = headersJson.names();
				// Each top-level key becomes one request header with its string value. An empty
				// object gives null names, so the loop throws; that exception, like any parse
				// error, is caught, and the request goes out with whatever headers were added
				// before it.
				for(int i=0;i<headerNames.length();i++){
					String key = headerNames.getString(i);
					String val = headersJson.getString(key);
					res.addHeader(key, val);
					System.out.println("header:"+key+"\t"+val);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
    	
    }
    
    /**
     * Starts the proxy outside Android and keeps the JVM alive by sleeping the main thread.
     */
    public static void main(String[] args) throws  Exception{
    	
    	LiveProxyServer.getInstance().start();
    	Thread.sleep(1471228928L);
    }
    
}
