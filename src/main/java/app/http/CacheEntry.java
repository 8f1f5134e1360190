/*
 * Holds what is kept for a cached HTTP response: the request and response timestamps, whether TLS
 * was used, and the response headers. One constructor copies these from a live Response. The other
 * reads them back from a BufferedSource in the same line order that writeTo emits, so a written
 * entry can be read back. Cache-Control and Content-Type are not parsed up front; they are derived
 * from the stored headers through Lazy holders that the two getters read.
 */
package app.http;

import app.util.HeadersKt;

import kr.BufferedSink;
import kr.BufferedSource;

import rq.CacheControl;
import rq.Headers;
import rq.MediaType;
import rq.Response;

import yo.Lazy;
import yo.LazyKt;
import yo.LazyThreadSafetyMode;

public final class CacheEntry {

   private final Lazy lazyContentType;

   private final Lazy lazyHeaders;

   private final Headers headers;

   private final boolean tlsEnabled;

   private final long sentRequestAtMillis;

   private final long receivedResponseAtMillis;

   public CacheEntry(final BufferedSource source) {
      LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
      // The lambdas capture the instance rather than headers, because headers is assigned last in
      // this constructor; they read entry.headers only when evaluated, so they must not be
      // evaluated before construction finishes.
      final CacheEntry entry = this;
      this.lazyHeaders = LazyKt.lazy(mode, () -> parseCacheControl(entry));
      this.lazyContentType = LazyKt.lazy(mode, () -> parseContentType(entry));
      this.sentRequestAtMillis = Long.parseLong(source.readUtf8LineStrict());
      this.receivedResponseAtMillis = Long.parseLong(source.readUtf8LineStrict());
      boolean tls = true;
      // Any positive number counts as TLS, and zero or a negative number as none; writeTo always
      // emits 1 or 0.
      if (Integer.parseInt(source.readUtf8LineStrict()) <= 0) {
         tls = false;
      }

      this.tlsEnabled = tls;
      // A non-numeric line here or in the reads above makes parseInt or parseLong throw
      // NumberFormatException; a count of 0 leaves the headers empty.
      int n = Integer.parseInt(source.readUtf8LineStrict());
      Headers.Builder builder = new Headers.Builder();

      for(int i = 0; i < n; ++i) {
         HeadersKt.addLenient(builder, source.readUtf8LineStrict());
      }

      this.headers = builder.build();
   }

   public CacheEntry(final Response response) {
      LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
      final CacheEntry entry = this;
      this.lazyHeaders = LazyKt.lazy(mode, () -> parseCacheControl(entry));
      this.lazyContentType = LazyKt.lazy(mode, () -> parseContentType(entry));
      this.sentRequestAtMillis = response.sentRequestAtMillis();
      this.receivedResponseAtMillis = response.receivedResponseAtMillis();
      // TLS is recorded only as whether a handshake is present.
      this.tlsEnabled = (response.handshake() != null);
      this.headers = response.headers();
   }

   private static CacheControl parseCacheControl(final CacheEntry entry) {
      return CacheControl.Companion.parse(entry.headers);
   }

   private static MediaType parseContentType(final CacheEntry entry) {
      String contentType = entry.headers.get("Content-Type");
      if (contentType != null) {
         return MediaType.Companion.b(contentType);
      }
      // Without a Content-Type header, getLazyContentType yields null.
      return null;
   }

   public final CacheControl getLazyHeaders() {
      return (CacheControl)this.lazyHeaders.getValue();
   }

   public final MediaType getLazyContentType() {
      return (MediaType)this.lazyContentType.getValue();
   }

   public final long getSentRequestAtMillis() {
      return this.sentRequestAtMillis;
   }

   public final long getReceivedResponseAtMillis() {
      return this.receivedResponseAtMillis;
   }

   public final boolean isTlsEnabled() {
      return this.tlsEnabled;
   }

   public final Headers getHeaders() {
      return this.headers;
   }

   public final void writeTo(final BufferedSink sink) {
      sink.writeDecimalLong(this.sentRequestAtMillis).writeByte(10);
      sink.writeDecimalLong(this.receivedResponseAtMillis).writeByte(10);
      sink.writeDecimalLong((long)(this.tlsEnabled ? 1 : 0)).writeByte(10);
      sink.writeDecimalLong((long)this.headers.size()).writeByte(10);
      int size = this.headers.size();

      for(int i = 0; i < size; ++i) {
         sink.writeUtf8(this.headers.name(i)).writeUtf8(": ").writeUtf8(this.headers.value(i)).writeByte(10);
      }

   }
}
