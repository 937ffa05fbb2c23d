// Stand-in for the B4A okhttp library: hands requests on to okhttp3 and raises its events on the main looper.
package anywheresoftware.b4h.okhttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientWrapper extends AbsObjectWrapper<OkHttpClient> {
    private String eventName;

    public void Initialize(String eventName) {
        this.eventName = eventName.toLowerCase();
        setObject(new OkHttpClient());
    }

    public void Execute(BA ba, OkHttpRequest request, int taskId) {
        execute(ba, request.getObject().build(), taskId);
    }

    public void ExecuteCredentials(BA ba, OkHttpRequest request, int taskId, String user, String password) {
        execute(ba, request.getObject().header("Authorization", Credentials.basic(user, password)).build(), taskId);
    }

    /** Success raises eventName_responsesuccess(response, taskId); else eventName_responseerror(response, reason, status, taskId). */
    private void execute(final BA ba, Request request, final int taskId) {
        getObject().newCall(request).enqueue(new Callback() {
            public void onResponse(Call call, Response r) throws IOException {
                final OkHttpResponse response = AbsObjectWrapper.ConvertToWrapper(new OkHttpResponse(), r);
                if (r.isSuccessful()) {
                    BA.post(() -> ba.raiseEvent(response, eventName + "_responsesuccess", response, taskId), 0);
                } else {
                    response.errorResponse = r.body().string();
                    BA.post(() -> ba.raiseEvent(response, eventName + "_responseerror", response, r.message(), r.code(), taskId), 0);
                }
            }

            public void onFailure(Call call, IOException e) {
                final OkHttpResponse response = new OkHttpResponse();
                BA.post(() -> ba.raiseEvent(response, eventName + "_responseerror", response, String.valueOf(e), -1, taskId), 0);
            }
        });
    }

    /**
     * Only a GET request can be built here, while the B4A runtime's OkHttpRequest also offers
     * POST, PUT, DELETE and headers.
     */
    public static class OkHttpRequest extends AbsObjectWrapper<Request.Builder> {
        public void InitializeGet(String url) {
            setObject(new Request.Builder().url(url));
        }
    }

    public static class OkHttpResponse extends AbsObjectWrapper<Response> {
        String errorResponse = "";

        public String getErrorResponse() {
            return errorResponse;
        }

        public void Release() {
            if (getObject() != null)
                getObject().close();
        }

        /** Copies the body to out on a worker thread, then raises eventName_streamfinish(success, taskId). */
        public void GetAsynchronously(final BA ba, String eventName, final OutputStream out, final boolean closeOut, final int taskId) {
            final String event = eventName.toLowerCase() + "_streamfinish";
            new Thread(() -> {
                boolean success = true;
                try (InputStream in = getObject().body().byteStream()) {
                    File.Copy2(in, out);
                    if (closeOut)
                        out.close();
                } catch (Exception e) {
                    ba.setLastException(e);
                    success = false;
                }
                final boolean ok = success;
                BA.post(() -> ba.raiseEvent(OkHttpResponse.this, event, ok, taskId), 0);
            }).start();
        }
    }
}
