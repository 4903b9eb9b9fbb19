/*
 * Lets one class act as the listener for several unrelated callback interfaces. Each instance is
 * built with an integer kind and a payload, and each interface method casts the payload to the
 * type that kind expects and acts on it. Most methods branch on kind, while b, run, i and reply ignore
 * it and assume one payload type. The method-channel handler covers a file picker and saver,
 * notifications and sounds, and update installation, answering each call through the result object
 * it receives.
 */
package app.media;

import androidx.media3.common.C;
import androidx.core.app.NotificationManagerCompat;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import com.google.common.collect.ImmutableList;

import app.ble.callbacks.ApkUpdateHandler;
import app.ble.callbacks.PendingCopy;
import app.files.FileChooserState;
import app.notify.CallNotifier;
import app.pending.PendingFileRequest;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler for several callback interfaces; {@code kind} selects what each callback does with
 * {@code payload}.
 */
public final class ChannelDispatcher
    implements d1.p_2,
        g0.f_2,
        BasicMessageChannel.Reply<Object>,
        g0.k_2,
        i1.h_2,
        MethodChannel.MethodCallHandler,
        ViewUtils.ViewVisitor {

	/**
	 * Fixed at construction; it selects the branch taken in accept, d, onMethodCall and a.
	 */
	public final int kind;
	public final Object payload;

	/** Kind 17: keeps the load data. */
	public ChannelDispatcher(l0.a_2 event, y_2 loadInfo, d0_2 loadData, IOException error, boolean canceled) {
		this.kind = 17;
		this.payload = loadData;
	}

	public ChannelDispatcher(int kind, Object payload) {
		this.kind = kind;
		this.payload = payload;
	}

	/**
	 * The event argument is not stored.
	 */
	public ChannelDispatcher(l0.a_2 event, Object payload, int kind) {
		this.kind = kind;
		this.payload = payload;
	}

	/** Kind 18: keeps the payload only. */
	public ChannelDispatcher(l0.a_2 event, Object payload, long value) {
		this.kind = 18;
		this.payload = payload;
	}

	/** Collects a decoded output buffer, or adds it to a list builder, depending on {@code kind}. */
	@Override
	public void accept(Object outputBuffer) {

		switch (kind) {

			case 3: {
				f2.h_2 owner = (f2.h_2) payload;
				f2.a_2 output = (f2.a_2) outputBuffer;

				// The event starts at output.b and carries the bytes q_2.s produces from output.c
				// and output.a; it is always added to owner.c.
				long startTimeUs = output.b;
				byte[] textBytes = q_2.s(output.c, output.a);
				f2.g_2 currentEvent = new f2.g_2(startTimeUs, textBytes);
				owner.c.add(currentEvent);

				long subtitleRightBoundaryUs = owner.j;
				// owner.f runs only when owner.j is the unset sentinel or output.d has reached it;
				// e.g. j 5_000_000 and d 4_000_000 only add the event.
				if (subtitleRightBoundaryUs == C.TIME_UNSET || output.d >= subtitleRightBoundaryUs) {
					owner.f(currentEvent);
				}

				break;
			}

			// Every other kind treats the payload as a list builder and adds the raw buffer to it.
			default: {
				ImmutableList.Builder cueGroup = ((ImmutableList.Builder) payload);
				cueGroup.add((f2.a_2) outputBuffer);
			}

		}

	}

	@Override
	public ImmutableList b(
			int periodIndex, d0.u0_2 trackGroup, int[] formatSupport) {

		var mPlayerId = (d1.l_2) payload;

		ImmutableList.Builder output = ImmutableList.builder();
		// One d1.i_2 is built per track index, all sharing the period index and the payload, so
		// formatSupport needs at least trackGroup.a entries.
		for (int j = 0; j < trackGroup.a; j++) {
			output.add(
					new d1.i_2(
							periodIndex, trackGroup, j, mPlayerId, formatSupport[j]));
		}
		return output.build();

	}


	@Override
	public boolean run(View view) {
		// An empty array gives false; the first matching class returns true at once.
		var cls = (Class[]) payload;
		for (Class aClass : cls) {
			if (aClass.isInstance(view)) return true;
		}
		return false;
	}

	public void d(long positionUs, g0.u buffer) {

		// Kinds 22 and 1 call i1.b_2.f, reading different payload fields; every other kind calls
		// i1.b_2.g with p2.b0_2 field c.
		switch (kind) {

			case 22: {
				var x = (p2.b0_2) payload;
				i1.b_2.f(positionUs, buffer, x.c);
				break;
			}

			case 1: {
				var x = (c2.n_2) payload;
				i1.b_2.f(positionUs, buffer, x.L);
				break;
			}

			default: {
				var x = (p2.b0_2) payload;
				i1.b_2.g(positionUs, buffer, x.c);
			}

		}
	}

	@Override
	public long i(long timeUs) {
		var x = (i1.t_2) payload;
		// Scales microseconds by x.e per second, e.g. 2_000_000 us with x.e 100 gives 200, then
		// passes 0 and x.j - 1 as bounds.
		return g0.j0_2.k(
				timeUs * x.e / 1_000_000L, 0L, x.j - 1);
	}

	@Override
	public void reply(Object message) {
		// The payload is another dispatcher, and the key event object is that dispatcher's own
		// payload.
		ChannelDispatcher owner = (ChannelDispatcher) payload;
		boolean isHandled = false;
		// A null reply leaves isHandled false; a missing or non-boolean handled value throws
		// JSONException, which is logged and also leaves false.
		if (message != null) {
			try {
				isHandled = ((JSONObject) message).getBoolean("handled");
			} catch (JSONException e) {
				Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
			}
		}
		KeyEventChannel.EventResponseHandler keyEvent = (KeyEventChannel.EventResponseHandler) owner.payload;
		// onFrameworkResponse runs once per reply, whatever happened while parsing.
		keyEvent.onFrameworkResponse(isHandled);
	}

	@Override
	public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
		switch (kind) {

			default: {
				// Every kind without its own case lands here and treats the payload as the file
				// chooser state.
				var channel = (FileChooserState) payload;
				Activity activity = channel.activity;
				String mode = methodCall.method;
				if (mode.equals("pick")) {
					// This local kind shadows the field; from here on, kind is the string
					// argument.
					String kind = (String) methodCall.argument("kind");
					String destStr = (String) methodCall.argument("dest");
					Integer maxI = (Integer) methodCall.argument("max");

					// Only one pick may be outstanding; a second one is answered with busy and
					// leaves the state untouched.
					if (channel.pendingPick != null) {
						((h4.l_2) result).error("busy", "a file picker is already open", null);
						return;
					}
					List<String> mimes;
					if (kind == null) {
						mimes = null;
					} else {
						mimes =
								switch (kind) {
									case "any" -> Collections.singletonList("*/*");
									case "media" -> Arrays.asList("*/*");
									case "gif" -> Collections.singletonList("image/gif");
									case "image" -> Arrays.asList("image/png", "image/jpeg", "image/gif");
									default -> null;
								};
					}
					if (mimes == null) {
						((h4.l_2) result).error("bad_args", "unknown kind", null);
						return;
					}
					// Only a directory inside the app's data directory is accepted.
					File dest = null;
					if (destStr != null
							&& destStr.length() != 0
							&& destStr.startsWith("/")
							&& destStr.length() <= 1024) {
						try {
							// Both paths are canonicalized before the prefix test, and the added
							// slash makes the data directory itself fail, so only a directory
							// below it passes.
							File filesRoot = new File(activity.getApplicationInfo().dataDir).getCanonicalFile();
							var dirFile = new File(destStr);
							// The directory is created first so that it exists to canonicalize and
							// to pass isDirectory.
							dirFile.mkdirs();
							dest = dirFile.getCanonicalFile();
							if (!dest.getPath().startsWith(filesRoot.getPath() + "/")
									|| !dest.isDirectory()) {
								dest = null;
							}
						} catch (IOException | SecurityException ignored) {
							// Any I/O or security failure while resolving refuses the destination.
							dest = null;
						}
					}
					if (dest == null) {
						((h4.l_2) result).error("bad_dest", "destination refused", null);
						return;
					}
					// A missing max means 1; the values 1 and 10 are passed to RangesKt.coerceIn as bounds.
					int maxN = maxI != null ? maxI : 1;
					maxN = RangesKt.coerceIn(maxN, 1, 10);

					Intent intent =
							new Intent(Intent.ACTION_OPEN_DOCUMENT)
									.addCategory(Intent.CATEGORY_OPENABLE)
									.setType(mimes.size() == 1 ? mimes.get(0) : "*/*")
									.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
					if ("media".equals(kind) && maxN > 1) {
						intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					}
					try {
						// The picked documents come back as an activity result under request code
						// 4910, kept apart from the 4911 used by save.
						activity.startActivityForResult(intent, 4910);
					} catch (ActivityNotFoundException e) {
						((h4.l_2) result).error("no_picker", "no document picker on this device", null);
						return;
					}
					// Recorded only after the picker launched, so a launch failure leaves no busy
					// state; the result is not answered here but held by PendingCopy together with
					// dest and maxN.
					channel.pendingPick = new PendingCopy((h4.l_2) result, dest, maxN);
				} else if (mode.equals("save")) {
					String name = (String) methodCall.argument("name");
					String mime = (String) methodCall.argument("mime");
					byte[] bytes = (byte[]) methodCall.argument("bytes");
					if (channel.pendingSave != null) {
						((h4.l_2) result).error("busy", "a save is already open", null);
						return;
					}
					// The data must be between 1 and 512 * 1024 * 1024 = 536,870,912 bytes.
					if (bytes == null || bytes.length == 0 || bytes.length > 512 * 1024 * 1024) {
						((h4.l_2) result).error("bad_args", "nothing to save", null);
						return;
					}
					Intent intent =
							new Intent(Intent.ACTION_CREATE_DOCUMENT)
									.addCategory(Intent.CATEGORY_OPENABLE)
									.setType(mime == null || mime.length() == 0 ? "application/octet-stream" : mime)
									.putExtra(Intent.EXTRA_TITLE, FileChooserState.documentTitle(name));
					try {
						activity.startActivityForResult(intent, 4911);
					} catch (ActivityNotFoundException e) {
						((h4.l_2) result).error("no_picker", "no document picker on this device", null);
						return;
					}
					// As with pick, the pending save is recorded only after launch, and the bytes
					// are kept with the result for later.
					channel.pendingSave = new PendingFileRequest(7, (h4.l_2) result, bytes);
				} else {
					((h4.l_2) result).notImplemented();
				}

				break;
			}

			case 24: {
				var notifier = (CallNotifier) payload;
				// Any exception from a branch is caught below and reported as alerts_failed with
				// the exception's simple class name and message.
				try {
					switch (methodCall.method) {
						case "notify" -> {
							String identifier = (String) methodCall.argument("identifier");
							String header = (String) methodCall.argument("title");
							String subtitle = (String) methodCall.argument("body");
							// A missing call flag counts as false.
							Boolean asCall = (Boolean) methodCall.argument("call");
							if (identifier == null || header == null || subtitle == null) {
								((h4.l_2) result).error("bad_args", "notify", null);
								// This break leaves the inner switch, so no success follows the
								// error.
								break;
							}
							((h4.l_2) result).success(notifier.showNotification(
									identifier, header, subtitle, asCall != null && asCall));
						}

						case "cancel" -> {
							String identifier = (String) methodCall.argument("identifier");
							if (identifier == null) {
								((h4.l_2) result).error("bad_args", "cancel", null);
								break;
							}
							Context context = notifier.ctx;
							// The identifier is passed to cancel with id 0 and is then removed
							// from activeIds.
							NotificationManagerCompat.from(context).cancel(identifier, 0);
							((LinkedHashSet) notifier.activeIds).remove(identifier);
							if (Intrinsics.areEqual(CallNotifier.activeCallId, identifier)) notifier.clearCallState();
							((h4.l_2) result).success(null);
						}

						case "cancelAll" -> {
							Context context = notifier.ctx;
							NotificationManagerCompat.from(context).cancelAll();
							((LinkedHashSet) notifier.activeIds).clear();
							// Unlike cancel, cancelAll always clears the call state.
							notifier.clearCallState();
							((h4.l_2) result).success(null);
						}

						case "playSound" -> {
							String name = (String) methodCall.argument("path");
							Boolean wantLoop = (Boolean) methodCall.argument("loop");
							// loop is false when the argument is omitted.
							boolean loop = wantLoop != null && wantLoop;
							if (name == null) {
								((h4.l_2) result).error("bad_args", "playSound", null);
							} else {
								notifier.playSound(name, loop);
								((h4.l_2) result).success(null);
							}
						}

						case "stopSound" -> {
							MediaPlayer player = notifier.player;
							if (player != null) {
								// The field is cleared before stopping, so it is already null even
								// if stop or release fails.
								notifier.player = null;
								try {
									player.stop();
								} catch (IllegalStateException ignored) {
									/* already stopped */
								}
								// release runs whether or not stop succeeded.
								player.release();
							}
							((h4.l_2) result).success(null);
						}

						default -> ((h4.l_2) result).notImplemented();
					}
				} catch (Exception e) {
					String cls = e.getClass().getSimpleName();
					String msg = e.getMessage();
					((h4.l_2) result).error("alerts_failed", cls, msg);
				}
				break;
			}

			case 25: {
				// Every outcome is reported back over the channel as a word.
				var updater = (ApkUpdateHandler) payload;
				switch (methodCall.method) {
					case "install" -> {
						String outcome;
						try {
							String path = (String) methodCall.argument("path");
							String expect = (String) methodCall.argument("sha256");
							// path and sha256 are passed to installUpdate as given; any exception,
							// including a failed cast, becomes failed.
							outcome = updater.installUpdate(path, expect);
						} catch (Exception e) {
							outcome = "failed";
						}
						((h4.l_2) result).success(outcome);
					}
					case "openInstallSettings" -> {
						var activity = updater.activity;
						String outcome;
						// ACTION_MANAGE_UNKNOWN_APP_SOURCES exists only from Android O, so older
						// releases get unsupported without an attempt.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							outcome = "unsupported";
						} else {
							try {
								// The package: URI points the settings screen at this app's own
								// entry.
								activity.startActivity(
										new Intent(
												Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
												Uri.parse("package:" + activity.getPackageName())));
								outcome = "opened";
							} catch (Exception e) {
								outcome = "failed";
							}
						}
						((h4.l_2) result).success(outcome);
					}
					default -> ((h4.l_2) result).notImplemented();
				}
			}

		}
	}

	@Override
	public void a(Object mediaItem) {
		// Each kind casts mediaItem to its target and applies the payload; kinds 8 to 13 call a
		// method on a d0.m0_2, while 15 to 17 write fields of an l0.h_2.
		switch (kind) {

			case 8: {
				var obj0 = (d0.m0_2) mediaItem;
				var obj1 = (d0.d0_2) payload;
				obj0.g(obj1);
				break;
			}

			case 17: {
				var obj0 = (l0.h_2) mediaItem;
				var obj1 = (d0_2) payload;
				obj0.w = obj1.a;
				break;
			}

			case 16: {
				var obj0 = (l0.h_2) mediaItem;
				{
					var obj1 = (k0.c_2) payload;

					// Kind 16 adds to y and z rather than replacing them, so repeated calls
					// accumulate.
					obj0.y += obj1.g;
					obj0.z += obj1.e;
				}
				break;
			}

			case 9: {
				var obj0 = (d0.m0_2) mediaItem;
				var obj1 = (d0.e_2) payload;
				obj0.d(obj1);
				break;
			}

			case 13: {
				var obj0 = (d0.m0_2) mediaItem;
				var obj1 = (List<f2.a_2>) payload;
				obj0.o(obj1);
				break;
			}

			case 15: {
				var obj0 = (l0.h_2) mediaItem;
				var obj1 = (d0.j0_2) payload;
				obj0.o = obj1;
				break;
			}

			case 12: {
				var obj0 = (d0.m0_2) mediaItem;
				var obj1 = (d0.f0_2) payload;
				obj0.D(obj1);
				break;
			}

			case 11: {
				var obj0 = (d0.m0_2) mediaItem;
				var obj1 = (k0.y_2) payload;
				// Kind 11 passes the nested field a.R, not the payload itself.
				obj0.g(obj1.a.R);
				break;
			}

			case 10: {
				var obj0 = (d0.m0_2) mediaItem;
				var obj1 = (f0.c_2) payload;
				obj0.w(obj1);
				break;
			}

			default: {
				// The remaining kinds have nothing to apply.
				break;
			}
		}
	}

}
