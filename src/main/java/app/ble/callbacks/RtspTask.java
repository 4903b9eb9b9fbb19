/*
 * Carries one deferred action, picked by mode, and casts target and argument to the types that
 * branch needs when run executes. Most branches are short: sending a status map, answering a
 * result with success or error, reporting a write outcome, calling into other objects, or writing
 * bytes and ignoring failures. Mode 6 handles one received RTSP message split into lines. A status
 * line marks a response, which is matched to its pending request by CSeq and moves the client on
 * by status and method. Any other first line is a server request, answered with 405.
 */
package app.ble.callbacks;

import androidx.media3.common.C;
import app.media.u0_2;
import app.media.v1_2;

import android.net.Uri;
import android.util.SparseArray;

import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Ref;

import g0.j0_2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

public final class RtspTask
implements Runnable {
    /**
     * Selects the branch in run; codes 0 to 6 have their own cases, and every other value falls to
     * the byte-write default, including the 7 set by the three-argument constructor.
     */
    public final int mode;
    public final Object target;
    public final Object argument;

    public RtspTask(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Always sets mode 7, so run reaches the default branch, which writes data through writer.
     */
    public RtspTask(w0.x_2 writer, byte[] data, List list) {
        this.mode = 7;
        this.target = writer;
        this.argument = data;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                ApkUpdateHandler handler = (ApkUpdateHandler) this.target;
                String status = (String) this.argument;
                MethodChannel channel = handler.channel;
                // The status string is wrapped in a one-entry immutable map under the key "status"
                // and passed with the name "result" to the handler's channel.
                Map map = Collections.singletonMap("status", status);
                map.getClass();
                channel.invokeMethod("result", map, null);
                return;
            }
            case 1: {
                Object value = this.target;
                ResultHolder holder = (ResultHolder) this.argument;
                // An ErrorReply becomes an error whose code and message are both its message text;
                // any other value, null included, goes to success unchanged.
                if (value instanceof ErrorReply) {
                    h4.l_2 result = holder.result;
                    String message = ((ErrorReply) value).message;
                    result.error(message, message, null);
                } else {
                    holder.result.success(value);
                }
                return;
            }
            case 2: {
                Ref.BooleanRef written = (Ref.BooleanRef) this.target;
                o2.i_2 holder = (o2.i_2) this.argument;
                // A true element answers success with Boolean.TRUE; a false one answers with
                // "write_failed" as both error code and message.
                if (written.element) {
                    ((h4.l_2) holder.k).success(Boolean.TRUE);
                } else {
                    ((h4.l_2) holder.k).error("write_failed", "write_failed", null);
                }
                return;
            }
            case 3: {
                r0.b_2 loader = (r0.b_2) this.target;
                Uri uri = (Uri) this.argument;
                // r is cleared before e runs, so e sees it as false on entry.
                loader.r = false;
                loader.e(uri);
                return;
            }
            case 4: {
                io.flutter.plugin.platform.f_2 platform = (io.flutter.plugin.platform.f_2) this.target;
                RtspTask next = (RtspTask) this.argument;
                ((t0.l_2) platform.n).f();
                t0.f_2 lock = (t0.f_2) platform.m;
                // next runs after lock.b() while this thread holds the monitor of lock.a, so other
                // code synchronizing on that object waits until next returns or throws.
                synchronized (lock.a) {
                    lock.b();
                    next.run();
                    return;
                }
            }
            case 5: {
                t0.r_2 renderer = (t0.r_2) this.target;
                b1.c_2 frame = (b1.c_2) this.argument;
                renderer.M.set(renderer.y(frame, renderer.G, 0));
                return;
            }
            case 6: {
                o2.i_2 dispatcher = (o2.i_2) this.target;
                ImmutableList lines = (ImmutableList) this.argument;
                w0.m_2 client = (w0.m_2) dispatcher.l;
                client.getClass();
                v1_2 sender = client.p;
                SparseArray pendingRequests = client.o;
                Pattern statusPattern = w0.z.b;
                // Only a first line matching statusPattern takes the response path; any other
                // first line is handled as a request from the server.
                if (statusPattern.matcher((CharSequence) lines.get(0)).matches()) {
                    // response to a request sent by the client
                    Matcher matcher = statusPattern.matcher((CharSequence) lines.get(0));
                    // matches() must run on this new matcher before group(1) can be read, or group
                    // throws IllegalStateException.
                    Preconditions.checkArgument(matcher.matches());
                    String statusText = matcher.group(1);
                    statusText.getClass();
                    int status = Integer.parseInt(statusText);
                    // Headers are the lines between the first line and the first empty line, and
                    // that empty line must come after the first line, since the body starts right
                    // after it.
                    int emptyLine = lines.indexOf("");
                    Preconditions.checkArgument(emptyLine > 0);
                    List headerLines = lines.subList(1, emptyLine);
                    h4.p_2 headersBuilder = new h4.p_2(29);
                    headersBuilder.t(headerLines);
                    w0.n_2 headers = new w0.n_2(headersBuilder);
                    String separator = w0.z.h;
                    Joiner joiner = Joiner.on(separator);
                    emptyLine++;
                    // The rest is joined with separator; e.g. ["RTSP/1.0 200 OK", "CSeq: 3", "",
                    // "v=0", "o=x"] gives the header list ["CSeq: 3"] and the body "v=0",
                    // separator, "o=x".
                    String body = joiner.join(lines.subList(emptyLine, lines.size()));
                    String cseqText = headers.b("CSeq");
                    cseqText.getClass();
                    int cseq = Integer.parseInt(cseqText);
                    f1.b_2 listener = client.j;
                    w0.a0_2 request = (w0.a0_2) pendingRequests.get(cseq);
                    // A response whose CSeq has no pending request, such as a repeated reply, is
                    // dropped without any report.
                    if (request != null) {
                        // The entry is removed before the status is looked at, so even a failing
                        // response uses up its request.
                        pendingRequests.remove(cseq);
                        int method = request.b;
                        Exception error;
                        try {
                            if (status != 200) {
                                if (status != 401) {
                                    if (status != 461) {
                                        if (status != 301 && status != 302) {
                                            // Statuses without their own handling fail the client
                                            // with the text from w0.z.g(method), a space and the
                                            // code; a 404 yields that text followed by " 404".
                                            w0.m_2.a(client, new u0_2(w0.z.g(method) + " " + status));
                                            return;
                                        }
                                        // A redirect resets x to 0 unless x is -1, which is left
                                        // as it stands.
                                        if (client.x != -1) {
                                            client.x = 0;
                                        }
                                        String location = headers.b("Location");
                                        if (location == null) {
                                            listener.f("Redirection without new location.", null);
                                            return;
                                        }
                                        // The Location value becomes client.q, and credentials
                                        // found in it replace s; when none are found the old s is
                                        // kept.
                                        o0.t_2 credentials = w0.z.d(client.q = Uri.parse(location));
                                        if (credentials != null) {
                                            client.s = credentials;
                                        }
                                        Uri uri = client.q;
                                        String sessionId = client.t;
                                        sender.getClass();
                                        // Request code 2, which the options branch pairs with
                                        // DESCRIBE, is sent again to the new address with the
                                        // current session id and an Accept header of
                                        // application/sdp.
                                        sender.h(sender.d(2, sessionId, ImmutableMap.of("Accept", "application/sdp"),
                                                uri));
                                        return;
                                    }
                                    String message = w0.z.g(method) + " " + status;
                                    String transport = request.c.b("Transport");
                                    transport.getClass();
                                    // A 461 answering a method-10 request whose own Transport
                                    // header lacks "TCP" raises w0.t_2; every other 461 raises
                                    // u0_2 with the same message.
                                    w0.m_2.a(client, method == 10 && !transport.contains("TCP") ? new w0.t_2(message) : new u0_2(message));
                                    return;
                                }
                                // The credential retry runs once: it needs stored credentials in s
                                // and a false z_2, and z_2 is set after the retry, so a second 401
                                // drops to the failure below.
                                if (client.s != null && !client.z_2) {
                                    ImmutableList authHeaders = headers.a.get(w0.n_2.a("WWW-Authenticate"));
                                    if (authHeaders.isEmpty()) {
                                        // This exception is caught at the end of the try and
                                        // reported to the client as a u0_2.
                                        throw d0.i0_2.b("Missing WWW-Authenticate header in a 401 response.", null);
                                    }
                                    // parses challenges until one with scheme value 2 is found
                                    for (int i = 0; i < authHeaders.size() && (client.w = w0.z.e((String) authHeaders.get(i))).a != 2; i++) {}
                                    // After the loop w holds the first challenge whose a is 2, or
                                    // the last one parsed if none has it; challenges with a of 1
                                    // and then 2 stop at the second.
                                    sender.g();
                                    client.z_2 = true;
                                    return;
                                }
                                w0.m_2.a(client, new u0_2(w0.z.g(method) + " " + status));
                                return;
                            }
                            switch (method) {
                                case 1:
                                case 3:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 12:
                                    // A 200 for these method codes needs no further step here.
                                    return;
                                case 2:
                                    // The headers and the body parsed by w0.f0_2.a go to
                                    // dispatcher.G in an o2.i_2 built with 15.
                                    dispatcher.G(new o2.i_2(15, headers, w0.f0_2.a(body)));
                                    return;
                                case 4: {
                                    // The Public header's method list picks the next step; nothing
                                    // more happens once v is set, which the method-6 branch does.
                                    ImmutableList methods = ImmutableList.copyOf(w0.z.b(headers.b("Public")));
                                    if (client.v != null) {
                                        return;
                                    }
                                    // An empty list counts as no limit, so only a non-empty list
                                    // without code 2 stops here; a list of 4 and 6 reports
                                    // DESCRIBE as unsupported.
                                    if (!methods.isEmpty() && !methods.contains(2)) {
                                        listener.f("DESCRIBE not supported.", null);
                                        return;
                                    }
                                    Uri uri = client.q;
                                    String sessionId = client.t;
                                    sender.getClass();
                                    sender.h(sender.d(2, sessionId, ImmutableMap.of("Accept", "application/sdp"),
                                            uri));
                                    return;
                                }
                                case 5:
                                    dispatcher.H();
                                    return;
                                case 6: {
                                    String range = headers.b("Range");
                                    // A missing Range falls back to w0.b0_2.c, and a missing or
                                    // unparsable RTP-Info falls back to the empty list, so this branch
                                    // goes on either way.
                                    w0.b0_2 timing = range == null ? w0.b0_2.c : w0.b0_2.a(range);
                                    ImmutableList trackTimings;
                                    try {
                                        String rtpInfo = headers.b("RTP-Info");
                                        if (rtpInfo == null) {
                                            trackTimings = ImmutableList.of();
                                        } else {
                                            trackTimings = w0.c0_2.a(client.q, rtpInfo);
                                        }
                                    } catch (d0.i0_2 parseError) {
                                        trackTimings = ImmutableList.of();
                                    }
                                    ImmutableList trackList = ImmutableList.copyOf(trackTimings);
                                    int state = client.x;
                                    // This branch is accepted only in state 1, set by the
                                    // method-10 branch, or in state 2, and it leaves the state at
                                    // 2.
                                    Preconditions.checkState(state == 1 || state == 2);
                                    client.x = 2;
                                    if (client.v == null) {
                                        // The keep-alive is built once, while v is null, and
                                        // posted after half of u; u of 60000 posts it after 30000
                                        // milliseconds.
                                        long intervalMs = client.u / 2L;
                                        w0.l_2 keepAlive = new w0.l_2(client, intervalMs);
                                        client.v = keepAlive;
                                        if (!keepAlive.l) {
                                            keepAlive.l = true;
                                            keepAlive.j.postDelayed(keepAlive, intervalMs);
                                        }
                                    }
                                    client.B = C.TIME_UNSET;
                                    // B is reset before the start time from Range, converted by
                                    // j0_2.M, is passed with the track list to client.k.e.
                                    client.k.e(j0_2.M(timing.a), trackList);
                                    return;
                                }
                                case 10: {
                                    String session = headers.b("Session");
                                    String transport = headers.b("Transport");
                                    // Session and Transport are both required; the exception
                                    // thrown here is caught below and reported as a u0_2.
                                    if (session == null || transport == null) {
                                        throw d0.i0_2.b("Missing mandatory session or transport header", null);
                                    }
                                    i1.f0_2 sessionHeader = w0.z.c(session);
                                    Preconditions.checkState(client.x != -1);
                                    // The session id and u are stored before client.b() runs, and
                                    // u later sets the keep-alive delay in the method-6 branch.
                                    client.x = 1;
                                    client.t = (String) sessionHeader.k;
                                    client.u = sessionHeader.j;
                                    client.b();
                                    return;
                                }
                                default:
                                    // IllegalStateException is not one of the caught types, so it
                                    // leaves run.
                                    throw new IllegalStateException();
                            }
                        } catch (d0.i0_2 parseError) {
                            error = parseError;
                        } catch (IllegalArgumentException argumentError) {
                            error = argumentError;
                        }
                        // Only d0.i0_2 and IllegalArgumentException reach here; they are wrapped
                        // in u0_2 and reported to the client.
                        w0.m_2.a(client, new u0_2(error));
                    }
                } else {
                    // request sent by the server; it is answered with 405
                    Matcher matcher = w0.z.a.matcher((CharSequence) lines.get(0));
                    Preconditions.checkArgument(matcher.matches());
                    String methodName = matcher.group(1);
                    methodName.getClass();
                    w0.z.a(methodName);
                    String uriText = matcher.group(2);
                    uriText.getClass();
                    Uri.parse(uriText);
                    int emptyLine = lines.indexOf("");
                    Preconditions.checkArgument(emptyLine > 0);
                    List headerLines = lines.subList(1, emptyLine);
                    h4.p_2 headersBuilder = new h4.p_2(29);
                    headersBuilder.t(headerLines);
                    w0.n_2 headers = new w0.n_2(headersBuilder);
                    String separator = w0.z.h;
                    Joiner.on(separator).join(lines.subList(emptyLine + 1, lines.size()));
                    String cseqText = headers.b("CSeq");
                    cseqText.getClass();
                    // The server's CSeq is echoed back in the 405 reply.
                    int cseq = Integer.parseInt(cseqText);
                    w0.m_2 owner = (w0.m_2) sender.l;
                    // The reply headers come from that CSeq and the owner's l and t fields.
                    h4.p_2 responseHeadersBuilder = new h4.p_2(cseq, owner.l, owner.t);
                    w0.n_2 responseHeaders = new w0.n_2(responseHeadersBuilder);
                    v1_2 response = new v1_2();
                    response.j = 405;
                    response.k = responseHeaders;
                    response.l = "";
                    w0.n_2 headerValues = (w0.n_2) response.k;
                    int statusCode = response.j;
                    Preconditions.checkArgument(headerValues.b("CSeq") != null);
                    ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(4);
                    String reason;
                    // With statusCode fixed at 405 this always picks "Method Not Allowed"; an
                    // unlisted code would throw IllegalArgumentException.
                    switch (statusCode) {
                        case 200:
                            reason = "OK";
                            break;
                        case 461:
                            reason = "Unsupported Transport";
                            break;
                        case 500:
                            reason = "Internal Server Error";
                            break;
                        case 505:
                            reason = "RTSP Version Not Supported";
                            break;
                        case 301:
                            reason = "Move Permanently";
                            break;
                        case 302:
                            reason = "Move Temporarily";
                            break;
                        case 400:
                            reason = "Bad Request";
                            break;
                        case 401:
                            reason = "Unauthorized";
                            break;
                        case 404:
                            reason = "Not Found";
                            break;
                        case 405:
                            reason = "Method Not Allowed";
                            break;
                        case 454:
                            reason = "Session Not Found";
                            break;
                        case 455:
                            reason = "Method Not Valid In This State";
                            break;
                        case 456:
                            reason = "Header Field Not Valid";
                            break;
                        case 457:
                            reason = "Invalid Range";
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                    // The first line reads "RTSP/1.0 405 Method Not Allowed".
                    builder.add("RTSP/1.0 " + statusCode + " " + reason);
                    ImmutableListMultimap headerMap = headerValues.a;
                    // Each value of a header gets its own "name: value" line, so a header with two
                    // values is written twice.
                    Iterator iterator = headerMap.asMap().keySet().iterator();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        ImmutableList values = headerMap.get(name);
                        for (int i = 0; i < values.size(); i++) {
                            Object[] args = {name, values.get(i)};
                            // Locale.US keeps the line text the same whatever the device locale
                            // is.
                            builder.add(String.format(Locale.US, "%s: %s", args));
                        }
                    }
                    builder.add("");
                    builder.add((String) response.l);
                    ImmutableList messageLines = builder.build();
                    owner.r.b(messageLines);
                    int lastCseq = sender.j;
                    cseq++;
                    // sender.j ends at least one past the server's CSeq; a j of 5 and a received
                    // CSeq of 7 give 8, while a j of 9 stays 9.
                    sender.j = Math.max(lastCseq, cseq);
                }
                return;
            }
            default: {
                w0.x_2 writer = (w0.x_2) this.target;
                byte[] data = (byte[]) this.argument;
                writer.getClass();
                try {
                    writer.j.write(data);
                } catch (Exception exception) {
                    // write failures are ignored
                }
                return;
            }
        }
    }
}
