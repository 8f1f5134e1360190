package com.syrilia;

import java.io.IOException;

import org.json.JSONObject;

import rq.Interceptor;
import rq.Request;
import rq.Response;

public final class AccessInterceptor implements Interceptor {
    @Override public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        String path = req.l().c();
        if (NativeCatalog.hiddenPath(path)) {
            try {
                return NativeApi.reply(req, 404, new JSONObject().put("success", false).put("message", "Este título não está disponível no SyriLia."));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        if (path.startsWith("/playback/") && !Bridge.allowed()) {
            Bridge.refresh();
            Bridge.ui.post(new Runnable() { public void run() { Bridge.showGate(); } });
            throw new IOException("Entre na sua conta SyriLia e renove seu acesso.");
        }
        return NativeCatalog.merge(req, chain.proceed(req));
    }
}
