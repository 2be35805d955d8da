package org.velvalio.vsmart;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.htmlunit.AlertHandler;
import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.SilentCssErrorHandler;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindowEvent;
import org.htmlunit.WebWindowListener;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.SilentJavaScriptErrorListener;
import org.htmlunit.util.NameValuePair;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * A WebView that runs its pages' scripts, as a device's does (Robolectric's has no JavaScript engine): the HTML
 * loaded with loadDataWithBaseURL or loadUrl goes into an HtmlUnit page sized as the view, its requests go to the
 * WebViewClient's shouldInterceptRequest first, file:///android_asset/ to the app's assets; javascript: URLs run
 * in that page, and the objects given to addJavascriptInterface are there under their names with their
 * {@code @JavascriptInterface} methods, and window.scrollTo scrolls the view. A call from the page reaches the Java object as on a device's bridge
 * thread: one that returns a value at once, the others handed to the main looper in order.
 * Use with {@code @Config(shadows = PageScripts.class)}.
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
	private static final String ASSETS = "file:///android_asset/";
	/** HtmlUnit's NodeIterator stops at the first node its filter skips; pages get one that goes on, as a browser's. */
	private static final String NODE_ITERATOR = "Document.prototype.createNodeIterator = function (root, whatToShow, filter) {"
			+ " var nodes = [], at = 0, show = whatToShow === undefined ? 0xFFFFFFFF : whatToShow;"
			+ " (function walk(n) {"
			+ "  if ((show & (1 << (n.nodeType - 1))) && (!filter || (filter.acceptNode ? filter.acceptNode(n) : filter(n)) === NodeFilter.FILTER_ACCEPT)) nodes.push(n);"
			+ "  for (var c = n.firstChild; c; c = c.nextSibling) walk(c); })(root);"
			+ " return { root: root, whatToShow: show, filter: filter, detach: function () {},"
			+ "  nextNode: function () { return at < nodes.length ? nodes[at++] : null; },"
			+ "  previousNode: function () { return at > 0 ? nodes[--at] : null; } }; };";

	@RealObject
	WebView view;
	private WebClient browser;
	private int loads;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (url.startsWith("javascript:")) {
			run(url.substring("javascript:".length()));
		} else if (!url.equals("about:blank")) {
			load(url, null, "text/html");
		}
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		load(baseUrl == null || baseUrl.isEmpty() ? "about:blank" : baseUrl, data, mimeType == null ? "text/html" : mimeType);
	}

	/** The page the view shows, or null before one is loaded. */
	public HtmlPage page() {
		return browser == null || !(browser.getCurrentWindow().getEnclosedPage() instanceof HtmlPage) ? null
				: (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
	}

	/** Runs a script in the page (as a javascript: URL does) and gives its value. */
	public Object run(String script) {
		HtmlPage page = page();
		if (page == null) return null;
		Object result = page.executeJavaScript(script).getJavaScriptResult();
		browser.waitForBackgroundJavaScriptStartingBefore(50);
		return result;
	}

	/**
	 * Loads the page (html, or what url serves when html is null) at the view's size, once the view has one, as a
	 * device's WebView lays its page out; the WebViewClient hears it finished.
	 */
	private void load(final String url, final String html, final String mimeType) {
		final int load = ++loads;
		if (view.getWidth() == 0) {
			view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if (right == left) return;
					view.removeOnLayoutChangeListener(this);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (load == loads) load(url, html, mimeType);
						}
					});
				}
			});
			return;
		}
		try {
			if (browser == null) browser = newBrowser();
			browser.getCurrentWindow().setInnerWidth(view.getWidth());
			browser.getCurrentWindow().setInnerHeight(view.getHeight());
			WebResponse response;
			if (html == null) {
				response = browser.loadWebResponse(new WebRequest(new URL(url)));
			} else {
				WebResponseData data = new WebResponseData(html.getBytes(StandardCharsets.UTF_8), 200, "OK",
						Collections.singletonList(new NameValuePair("Content-Type", mimeType + "; charset=utf-8")));
				response = new WebResponse(data, org.htmlunit.util.UrlUtils.toUrlUnsafe(url), org.htmlunit.HttpMethod.GET, 0);
			}
			browser.loadWebResponseInto(response, browser.getCurrentWindow());
			browser.waitForBackgroundJavaScriptStartingBefore(50);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WebViewClient client = getWebViewClient();
				if (client != null) client.onPageFinished(view, url);
			}
		});
	}

	private WebClient newBrowser() {
		WebClient client = new WebClient(BrowserVersion.CHROME) {
			@Override
			public WebResponse loadWebResponse(WebRequest request) throws IOException {
				WebResponse served = intercepted(request);
				return served != null ? served : super.loadWebResponse(request);
			}
		};
		client.getOptions().setThrowExceptionOnScriptError(false);
		client.getOptions().setThrowExceptionOnFailingStatusCode(false);
		client.getOptions().setCssEnabled(true);
		client.setCssErrorHandler(new SilentCssErrorHandler());
		client.setJavaScriptErrorListener(new SilentJavaScriptErrorListener() {
			@Override
			public void scriptException(HtmlPage page, org.htmlunit.ScriptException e) {
				System.err.println("page script error: " + e.getMessage());
			}
		});
		client.setAlertHandler(new AlertHandler() {
			@Override
			public void handleAlert(final Page page, final String message) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						WebChromeClient chrome = getWebChromeClient();
						if (chrome != null) chrome.onJsAlert(view, page.getUrl().toString(), message, new JsResult(new JsResult.ResultReceiver() {
							@Override
							public void onJsResultComplete(JsResult result) {
							}
						}));
					}
				});
			}
		});
		client.addWebWindowListener(new WebWindowListener() {
			@Override
			public void webWindowOpened(WebWindowEvent event) {
			}

			@Override
			public void webWindowContentChanged(WebWindowEvent event) {
				Object window = event.getWebWindow().getScriptableObject();
				if (window instanceof Scriptable && event.getNewPage() instanceof HtmlPage) {
					bridges((Scriptable) window);
					ScriptableObject.putProperty((Scriptable) window, "scrollTo", new PageScroll());
					((HtmlPage) event.getNewPage()).executeJavaScript(NODE_ITERATOR);
				}
			}

			@Override
			public void webWindowClosed(WebWindowEvent event) {
			}
		});
		// as getPage does: the pages' timers (setTimeout, jQuery's ready) then run
		client.getJavaScriptEngine().registerWindowAndMaybeStartEventLoop(client.getCurrentWindow());
		return client;
	}

	/** What the WebViewClient or the app's assets serve for a request, or null. */
	private WebResponse intercepted(WebRequest request) throws IOException {
		final String url = request.getUrl().toString().replace("file:/android_asset/", ASSETS);
		InputStream in = null;
		String mime = null;
		WebViewClient client = getWebViewClient();
		if (client != null) {
			WebResourceResponse r = client.shouldInterceptRequest(view, new WebResourceRequest() {
				public Uri getUrl() {
					return Uri.parse(url);
				}

				public boolean isForMainFrame() {
					return false;
				}

				public boolean isRedirect() {
					return false;
				}

				public boolean hasGesture() {
					return false;
				}

				public String getMethod() {
					return "GET";
				}

				public Map<String, String> getRequestHeaders() {
					return Collections.emptyMap();
				}
			});
			if (r != null) {
				in = r.getData();
				mime = r.getMimeType();
			}
		}
		if (in == null && url.startsWith(ASSETS)) {
			try {
				in = view.getContext().getAssets().open(Uri.decode(url.substring(ASSETS.length())));
			} catch (IOException missing) {
				return new WebResponse(new WebResponseData(new byte[0], 404, "Not Found", new ArrayList<NameValuePair>()), request, 0);
			}
		}
		if (in == null) return null;
		if (mime == null) {
			mime = url.endsWith(".js") ? "text/javascript" : url.endsWith(".css") ? "text/css"
					: url.endsWith(".html") || url.endsWith(".xhtml") ? "text/html" : "application/octet-stream";
		}
		try {
			return new WebResponse(new WebResponseData(in.readAllBytes(), 200, "OK",
					Collections.singletonList(new NameValuePair("Content-Type", mime))), request, 0);
		} finally {
			in.close();
		}
	}

	/** Puts each JavaScript interface into the new page's window. */
	private void bridges(Scriptable window) {
		Map<String, Object> interfaces = ReflectionHelpers.getField(this, "javascriptInterfaces");
		for (Map.Entry<String, Object> e : interfaces.entrySet()) {
			NativeObject bridge = new NativeObject();
			bridge.setParentScope(window);
			bridge.setPrototype(ScriptableObject.getObjectPrototype(window));
			for (Method m : e.getValue().getClass().getMethods()) {
				if (m.isAnnotationPresent(JavascriptInterface.class) && !Modifier.isStatic(m.getModifiers())) {
					BridgeCall call = bridge.has(m.getName(), bridge) ? (BridgeCall) bridge.get(m.getName(), bridge) : new BridgeCall(e.getValue());
					call.methods.add(m);
					call.setParentScope(window);
					call.setPrototype(ScriptableObject.getFunctionPrototype(window));
					bridge.put(m.getName(), bridge, call);
				}
			}
			ScriptableObject.putProperty(window, e.getKey(), bridge);
		}
	}

	/** The page's window.scrollTo scrolls the view, as a device's WebView scrolls with its page (its CSS pixels are the view's). */
	private class PageScroll extends BaseFunction {
		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			final int x = (int) Context.toNumber(args[0]);
			final int y = args.length > 1 ? (int) Context.toNumber(args[1]) : 0;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					view.scrollTo(x, y);
				}
			});
			return Context.getUndefinedValue();
		}
	}

	/** A method of a Java object called from the page, chosen among its overloads by the number of arguments. */
	private static class BridgeCall extends BaseFunction {
		final Object target;
		final ArrayList<Method> methods = new ArrayList<Method>();

		BridgeCall(Object target) {
			this.target = target;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			for (final Method m : methods) {
				Class<?>[] types = m.getParameterTypes();
				if (types.length != args.length) continue;
				final Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) values[i] = Context.jsToJava(args[i], types[i]);
				if (m.getReturnType() == void.class) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							invoke(m, values);
						}
					});
					return Context.getUndefinedValue();
				}
				return Context.javaToJS(invoke(m, values), scope);
			}
			throw Context.reportRuntimeError("no method " + methods.get(0).getName() + " with " + args.length + " arguments");
		}

		private Object invoke(Method m, Object[] values) {
			try {
				return m.invoke(target, values);
			} catch (Exception e) {
				throw new IllegalStateException(m.getName(), e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e);
			}
		}
	}
}
