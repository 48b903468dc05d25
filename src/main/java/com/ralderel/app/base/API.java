package com.ralderel.app.base;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralderel.app.model.AppData;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Base for one request to the backend. Subclasses get the callbacks in this order: doOnStart, then
 * doOnSuccess, then either doOnParseDataCompleted or doOnFailed.
 */
public abstract class API {
	// The system property api.url points the app at another backend, such as the stand-in.
	static final String apiUrl = System.getProperty("api.url", "https://app.backend.example/api.php");
	static final String deviceType = "0";
	private Context context;
	
	public API(Context context) {
		this.context = context;
	}
	
	public void getData(String keycode, String deviceId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams p = new RequestParams();
		p.put("keycode", keycode);
		p.put("deviceID", deviceId);
		p.put("deviceType", deviceType);
		
		doOnStart();
		
		client.post(apiUrl, p, new AsyncHttpResponseHandler() {
			@Override
		    public void onSuccess(String response) {
				try {
					// This runs before parsing, so a failed parse still reports doOnFailed after
					// doOnSuccess has already fired.
					doOnSuccess();
					parseData(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
		                          Throwable error) {
		        // The superclass handler runs first, then the subclass is told.
		        super.onFailure(statusCode, headers, responseBody, error);
		        doOnFailed();
		    }
		});
	}
	
	private void parseData(String response) {
		try {
			/* Get a SAXParser from the SAXParserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// XmlHandler reads localName, which only a namespace-aware parser fills, as Android's does.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* External entities resolve to nothing instead of being fetched. */
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			XmlHandler myXMLHandler = new XmlHandler();
			xr.setContentHandler(myXMLHandler);

			/* Parse the xml-data of the response, starting at the <api> tag. */
			xr.parse(new InputSource(new StringReader(response.substring(response.indexOf("<api>")))));
			/* Parsing has finished. */

			/* The handler now provides the parsed data to us. */
			InternalStorage.writeObject(context, "data", myXMLHandler.appdata);			
			doOnParseDataCompleted(myXMLHandler.appdata);
			
		} catch (Exception e) {
			e.printStackTrace();
			doOnFailed();
		}
	}
	
	protected abstract void doOnFailed();
	
	protected abstract void doOnSuccess();
	
	protected abstract void doOnStart();
	
	protected abstract void doOnParseDataCompleted(AppData appData);
}
