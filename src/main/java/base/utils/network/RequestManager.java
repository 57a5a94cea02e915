/*
 * Singleton holding one lazily created Volley RequestQueue, with helpers that tag requests for
 * later cancellation and can set a retry policy. Before queuing, every add call also has
 * TrustAllManager install a new default SSL socket factory for HttpsURLConnection. setContext must
 * be called before the first request or getRequestQueue, because the queue is built from that
 * context.
 */
package base.utils.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	private static RequestManager instance;

    private RequestQueue requestQueue;
    private Context context;
    private final String TAG = "Volley";
	
	public RequestManager() {}
    
    public void setContext(Context context) {
        this.context = context;
    }

    public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
		    // The queue is built from the application context, so it holds no Activity.
		    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}

		return requestQueue;
	}

	public <T> void addRequestByName(Request<T> req, String cancelName) {
        // A null or empty name falls back to the shared "Volley" tag, so cancelling that tag also
        // cancels every other request added with the default.
        req.setTag(TextUtils.isEmpty(cancelName) ? TAG : cancelName);
        TrustAllManager.trustAllHosts();
        getRequestQueue().add(req);
    }

	public <T> void addRequestByTag(Request<T> req, Object cancelClass) {
	    // Any object can serve as the tag. Volley's cancelAll matches tags by identity, so passing
	    // an Activity lets all its requests be cancelled at once.
	    req.setTag(cancelClass == null ? TAG : cancelClass);
        TrustAllManager.trustAllHosts();
        getRequestQueue().add(req);
    }

	public <T> void addRequest(Request<T> req) {
        req.setTag(TAG);
        TrustAllManager.trustAllHosts();
        getRequestQueue().add(req);
    }
	
	public <T> void addRequestWithRetry(Request<T> req, Object cancelClass, int retryCount) {
	    req.setTag(cancelClass == null ? TAG : cancelClass);
	    // A retryCount of 1 or less keeps the request's existing policy. Above 1, the first
	    // attempt times out after 20000 ms and up to retryCount retries follow, each doubling the
	    // timeout through the 1.0 multiplier: with 3, the timeouts are 20000, 40000, 80000 and
	    // 160000 ms.
	    if (retryCount > 1)
	        req.setRetryPolicy(new DefaultRetryPolicy(20000, retryCount, 1.0f));
        TrustAllManager.trustAllHosts();
        getRequestQueue().add(req);
    }

	public void cancelRequests(Object cancelClass) {
        // Does nothing if no queue has been created yet.
        if (requestQueue != null)
            requestQueue.cancelAll(cancelClass);
	}
}
