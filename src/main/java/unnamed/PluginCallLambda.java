/*
 * Packs ten unrelated suspendable bodies into one class, chosen by caseIndex (0 to 8, with every
 * other value running body 9). Callers build an instance with a receiver and a captured argument;
 * invoke then calls create to get a fresh copy bound to the call's argument and runs that copy's
 * invokeSuspend. The bodies cover a few areas: pushing a VPN status over a message channel,
 * answering host queries about the VPN and installed launcher apps, requesting VPN consent,
 * comparing levels, editing or inspecting a preference store, and building a share chooser intent
 * for text or copied files. Any throwable from a body is rethrown through sneakyThrow without
 * being wrapped.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Parcelable;
import android.os.UserManager;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class PluginCallLambda extends CoroutineLambda implements TwoArgLambda {
  /**
   * For cases 5, 6, 8 and 9 this is filled by create from the invoke argument; for the others it
   * is set by the four-argument constructor and copied forward.
   */
  public Object receiver;
  /**
   * Chooses the body in invoke, create and invokeSuspend; all three switches must agree on the
   * same numbering.
   */
  public final int caseIndex;
  public final Object capturedArg;

  public PluginCallLambda(Object receiver, Object capturedArg, ContinuationHandle completion, int caseIndex) {
    super(2, completion);
    this.caseIndex = caseIndex;
    this.receiver = receiver;
    this.capturedArg = capturedArg;
  }

  /**
   * Leaves receiver null; create assigns it right after construction for the cases that take their
   * receiver from the invoke argument.
   */
  public PluginCallLambda(Object capturedArg, ContinuationHandle completion, int caseIndex) {
    super(2, completion);
    this.caseIndex = caseIndex;
    this.capturedArg = capturedArg;
  }

  /**
   * Cases 5, 7 and 8 return what invokeSuspend produces (a Boolean, the chooser Intent or null,
   * and a Boolean), while every other case discards it and returns the unit value.
   */
  @Override
  public final Object invoke(Object result, Object completion) {
    UnitValue unit = UnitValue.INSTANCE;
    switch (caseIndex) {
          case 0 : {
        // For cases 0 to 4 the cast scope is only passed to create, which ignores it and reuses
        // the stored receiver and captured argument.
        TaskScope scope = (TaskScope) result;
        ((PluginCallLambda) create((ContinuationHandle) completion, scope)).invokeSuspend(unit);
        return unit;
      }
          case 1 : {
        TaskScope scope = (TaskScope) result;
        ((PluginCallLambda) create((ContinuationHandle) completion, scope)).invokeSuspend(unit);
        return unit;
      }
          case 2 : {
        TaskScope scope = (TaskScope) result;
        ((PluginCallLambda) create((ContinuationHandle) completion, scope)).invokeSuspend(unit);
        return unit;
      }
          case 3 : {
        TaskScope scope = (TaskScope) result;
        ((PluginCallLambda) create((ContinuationHandle) completion, scope)).invokeSuspend(unit);
        return unit;
      }
          case 4 : {
        TaskScope scope = (TaskScope) result;
        ((PluginCallLambda) create((ContinuationHandle) completion, scope)).invokeSuspend(unit);
        return unit;
      }
          case 5 : {
        LevelState state = (LevelState) result;
        return((PluginCallLambda) create((ContinuationHandle) completion, state)).invokeSuspend(unit);
      }
          case 6 : {
        PreferenceStore store = (PreferenceStore) result;
        ((PluginCallLambda) create((ContinuationHandle) completion, store)).invokeSuspend(unit);
        return unit;
      }
          case 7 : {
        TaskScope scope = (TaskScope) result;
        return((PluginCallLambda) create((ContinuationHandle) completion, scope)).invokeSuspend(unit);
      }
          case 8 : {
        PreferenceStore store = (PreferenceStore) result;
        return((PluginCallLambda) create((ContinuationHandle) completion, store)).invokeSuspend(unit);
      }
    // Reached for caseIndex 9, the key-removal body.
    default: {
        PreferenceStore store = (PreferenceStore) result;
        ((PluginCallLambda) create((ContinuationHandle) completion, store)).invokeSuspend(unit);
        return unit;
      }
    }
  }

  /**
   * Builds a new instance with the same caseIndex so state is never shared between runs. Cases 0
   * to 4 and 7 copy receiver and capturedArg; cases 5, 6, 8 and 9 use the three-argument
   * constructor and take the receiver from value.
   */
  @Override
  public final ContinuationHandle create(ContinuationHandle completion, Object value) {
    switch (caseIndex) {
          case 0 : {
        return new PluginCallLambda((VpnStatusBridge) this.receiver, (VpnStatus) capturedArg, completion, 0);
      }
          case 1 : {
        return new PluginCallLambda((ReplyCallback) this.receiver, (AppHostApi) capturedArg, completion, 1);
      }
          case 2 : {
        return new PluginCallLambda((AppHostApi) this.receiver, (ReplyCallback) capturedArg, completion, 2);
      }
          case 3 : {
        return new PluginCallLambda((ReplyCallback) this.receiver, (AppHostApi) capturedArg, completion, 3);
      }
          case 4 : {
        return new PluginCallLambda((AppHostApi) this.receiver, (ReplyCallback) capturedArg, completion, 4);
      }
          case 5 : {
        // A level passed to invoke becomes the receiver that case 5 compares against the captured
        // level.
        PluginCallLambda lambda = new PluginCallLambda((LevelState) capturedArg, completion, 5);
        lambda.receiver = value;
        return lambda;
      }
          case 6 : {
        PluginCallLambda lambda = new PluginCallLambda((PreferenceAction) capturedArg, completion, 6);
        lambda.receiver = value;
        return lambda;
      }
          case 7 : {
        return new PluginCallLambda((ShareHelper) this.receiver, (Map) capturedArg, completion, 7);
      }
          case 8 : {
        PluginCallLambda lambda = new PluginCallLambda((Set) capturedArg, completion, 8);
        lambda.receiver = value;
        return lambda;
      }
        default: {
        PluginCallLambda lambda = new PluginCallLambda((List) capturedArg, completion, 9);
        lambda.receiver = value;
        return lambda;
      }
    }
  }

  /**
   * Each case reads receiver and capturedArg with the casts that create used, so a mismatched
   * caseIndex fails with a ClassCastException.
   */
  @Override
  public final Object invokeSuspend(Object result) {
    try {
    UnitValue unit = UnitValue.INSTANCE;
	switch (caseIndex) {
          case 0 : {
        ResultChecks.throwOnFailure(result);
        VpnStatusBridge receiver = (VpnStatusBridge) this.receiver;
        // The status is stored as lastStatus before sending, so the bridge keeps it even when no
        // reply ever arrives.
        VpnStatus status = receiver.lastStatus = (VpnStatus) capturedArg;
        BridgeFlutterApi flutterApi = receiver.flutterApi;
        ReplyLambda replyHandler = new ReplyLambda(1);
		String suffix = flutterApi.channelSuffix;
        // A non-empty suffix is appended after a dot, so suffix "a" yields the base name plus
        // ".a"; an empty suffix leaves the base name unchanged.
        String channelName = "dev.flutter.pigeon.zenravik.BridgeFlutterApi.vpnStatusChanged".concat((suffix.length() > 0 ? ".".concat(suffix) : ""));
        // The status goes out as a one-element list, and the reply handler is given the channel
        // name so it can report on that channel.
        new MessageChannel(flutterApi.messenger, channelName, (ChannelCodec) BridgeFlutterApi.codec.getValue(), null).send(KotlinHelpers.listOfOne(status), new ChannelReplyHandler(replyHandler, channelName, 0));
        return unit;
      }
          case 1 : {
        ResultChecks.throwOnFailure(result);
        ReplyCallback receiver = (ReplyCallback) this.receiver;
        // Replies with whatever VpnMarkers reports for the host activity.
        Boolean vpnRunning = VpnMarkers.isVpnRunning(((AppHostApi) capturedArg).activity);
        receiver.reply(new ResultBox(vpnRunning));
        return unit;
      }
          case 2 : {
        ResultChecks.throwOnFailure(result);
        AppHostApi receiver = (AppHostApi) this.receiver;
        PackageManager packageManager = receiver.activity.getPackageManager();
        // Queries MAIN activities for both the phone launcher and the TV launcher categories, so
        // an app offering both shows up twice in resolved.
        Iterable iterable = ArrayHelpers.asList(new String[]{"android.intent.category.LAUNCHER", "android.intent.category.LEANBACK_LAUNCHER"});
        ArrayList resolved = new ArrayList();
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
          final String category = (String) iterator.next();
          List<ResolveInfo> activities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory(category), 0);
          CollectionHelpers.addAll(activities, resolved);
        }
        ArrayList appInfos = new ArrayList();
        // Deduplicates by package name in first-seen order, so an app listed under both categories
        // keeps the label from its LAUNCHER entry.
        Set seen = new LinkedHashSet();
        for (ResolveInfo info : (List<ResolveInfo>) resolved) {
          String packageName = info.activityInfo.packageName;
          // The host app's own package is skipped so it never appears in the list it sends back.
          if (KotlinHelpers.areEqual(packageName, receiver.activity.getPackageName())) {
            continue;
          }
          if (seen.add(packageName)) {
            appInfos.add(new LauncherApp(info.loadLabel(packageManager).toString(), packageName));
          }
        }
        // Sorting runs only for two or more entries; the reply goes to the captured callback, not
        // the receiver.
        if (appInfos.size() > 1) {
          Collections.sort(appInfos, new ComparatorLambda(0));
        }
        ((ReplyCallback) capturedArg).reply(new ResultBox(appInfos));
        return unit;
      }
          case 3 : {
        ResultChecks.throwOnFailure(result);
        ReplyCallback receiver = (ReplyCallback) this.receiver;
        // Whatever saveVpnConsent returns is sent back unchanged.
        VpnConsent consent = ((AppHostApi) capturedArg).saveVpnConsent();
        receiver.reply(new ResultBox(consent));
        return unit;
      }
          case 4 : {
        ReplyCallback callback = (ReplyCallback) capturedArg;
        ResultChecks.throwOnFailure(result);
        AppHostApi receiver = (AppHostApi) this.receiver;
        // VpnService.prepare returns null when this app already holds VPN permission, and
        // otherwise returns an Intent the user has to approve.
        Intent intent = VpnService.prepare(receiver.activity);
        Context context = receiver.activity;
        VpnProvider source = VpnProvider.ANDROID_VPN;
        if (intent == null) {
          try {
            // The stored flag is best effort: a failure to write it is swallowed so the consent
            // reply is still sent.
            context.getSharedPreferences("zenravik_vpn", Context.MODE_PRIVATE).edit().putBoolean("consent_granted", true).apply();
          } catch (Exception ignored) {
          }
          VpnConsent consent = new VpnConsent(source, ConsentState.GRANTED, null);
          callback.reply(new ResultBox(consent));
        } else {
          try {
            context.getSharedPreferences("zenravik_vpn", Context.MODE_PRIVATE).edit().putBoolean("consent_granted", false).apply();
          } catch (Exception ignored) {
          }
          // "user" is the UserManager service; a non-UserManager result is treated as absent,
          // which skips the policy check.
          Object systemService = context.getSystemService("user");
          UserManager manager;
          if (systemService instanceof UserManager) {
            manager = (UserManager) systemService;
          } else {
            manager = null;
          }
          // A device policy that forbids VPN setup is reported as DENIED at once, without showing
          // any system dialog.
          if (manager != null && manager.hasUserRestriction("no_config_vpn")) {
            VpnConsent consent = new VpnConsent(source, ConsentState.DENIED, "vpn_blocked_by_policy");
            callback.reply(new ResultBox(consent));
          } else if (receiver.listener != null) {
            VpnConsent consent = new VpnConsent(source, ConsentState.AWAITING_USER_APPROVAL, "Android VPN permission is already pending.");
            callback.reply(new ResultBox(consent));
          } else {
            // The listener is set before the intent is posted to the UI thread, so a call arriving
            // in between sees the request as pending; the callback is replied to later through
            // that listener.
            receiver.listener = new ConsentCallbackLambda(2, callback);
            receiver.hostActivity.runOnUiThread(new UiRunnableLambda(0, receiver, intent));
          }
        }
        return unit;
      }
          case 5 : {
        ResultChecks.throwOnFailure(result);
        LevelState receiver = (LevelState) this.receiver;
        // True only for a LevelCheckpoint whose level is at most the captured level: a checkpoint
        // at 2 against 3 gives true, at 4 against 3 gives false, and any other LevelState gives
        // false.
        return receiver instanceof LevelCheckpoint && receiver.level <= ((LevelState) capturedArg).level;
      }
          case 6 : {
        ResultChecks.throwOnFailure(result);
        PreferenceStore receiver = (PreferenceStore) this.receiver;
        ((PreferenceAction) capturedArg).apply(receiver);
        return unit;
      }
          case 7 : {
        ResultChecks.throwOnFailure(result);
        ShareHelper receiver = (ShareHelper) this.receiver;
        Map map = (Map) capturedArg;
        Context context = receiver.context;
        // Empties the share cache folder of its direct entries and then removes the folder, but
        // only when it exists and lists at least one entry; listFiles returns null for a missing
        // folder.
        File file = receiver.shareCacheFolder();
        File[] files = file.listFiles();
        if (file.exists() && files != null && files.length != 0) {
          for (File staleFile : files) {
            staleFile.delete();
          }
          file.delete();
        }
        // Missing map keys leave these null; uri, when present, takes the place of text in a
        // plain-text share.
        String text = (String) map.get("text");
        String uri = (String) map.get("uri");
        String subject = (String) map.get("subject");
        String title = (String) map.get("title");
        // Entries that are not strings are dropped; a missing key keeps paths null, which selects
        // the text-only share below.
        Iterable iterable = (List) map.get("paths");
        ArrayList paths;
        if (iterable != null) {
          paths = new ArrayList();
          for (Object path : iterable) {
            if (path instanceof String) {
              paths.add(path);
            }
          }
        } else {
          paths = null;
        }
        Iterable mimeTypeEntries = (List) map.get("mimeTypes");
        ArrayList mimeTypeList;
        if (mimeTypeEntries != null) {
          mimeTypeList = new ArrayList();
          for (Object mimeType : mimeTypeEntries) {
            if (mimeType instanceof String) {
              mimeTypeList.add(mimeType);
            }
          }
        } else {
          mimeTypeList = null;
        }
        ArrayList targets;
        if (paths != null) {
          targets = new ArrayList(paths.size());
          for (String path : (List<String>) paths) {
            File sourceFile = new File(path);
			boolean insideShareFolder = false;
          try {
              String canonicalPath = sourceFile.getCanonicalPath();
              String shareFolderPath = receiver.shareCacheFolder().getCanonicalPath();
              // A path whose canonical form starts with the folder's canonical path counts as
              // inside it; an IOException leaves the flag false, so the file gets copied.
              insideShareFolder = canonicalPath.startsWith(shareFolderPath);
            } catch (IOException ignored) {
			// Ignored.
			}
			if (!insideShareFolder) {
              File targetDir = receiver.shareCacheFolder();
              if (!targetDir.exists()) {
                targetDir.mkdirs();
              }
              // The copy keeps only the source's file name, so two sources both named a.txt end up
              // as one target, the second replacing the first.
              File target = new File(targetDir, sourceFile.getName());
              if (!sourceFile.exists()) {
                throw new FileCopyException(sourceFile, null, "The source file doesn't exist.");
              }
              if (target.exists() && !target.delete()) {
                throw new FileCopyException(sourceFile, target, "Tried to overwrite the destination, but failed to delete it.");
              }
              // For a directory only an empty target directory is created; its contents are not
              // copied.
              if (sourceFile.isDirectory()) {
                if (!target.mkdirs()) {
                  throw new DirectoryCreateException(sourceFile, target, "Failed to create target directory.");
                }
              } else {
                File parentFile = target.getParentFile();
                if (parentFile != null) {
                  parentFile.mkdirs();
                }
                FileInputStream input = new FileInputStream(sourceFile);
                try {
                  FileOutputStream output = new FileOutputStream(target);
                  try {
                    // Copies in 8 KB chunks until read returns -1; a read of 0 still loops.
                    byte[] buffer = new byte[8192];
                    for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                      output.write(buffer, 0, read);
                    }
                  } catch (Throwable copyError) {
                    // On a failed copy the output is closed with the error attached and the error
                    // is rethrown; the normal path closes output and then input explicitly.
                    IoHelpers.closeFinally(output, copyError);
                    throw copyError;
                  }
                  output.close();
                } catch (Throwable writeError) {
                  IoHelpers.closeFinally(input, writeError);
                  throw writeError;
                }
                input.close();
              }
              // The activity is preferred over the plain context when one is present, here and for
              // the URI grants further down.
              Context targetContext = receiver.activity;
              if (targetContext == null) {
                targetContext = context;
              }
              // The URI comes from the provider authority held in a lazily computed value.
              targets.add(UriProvider.uriForFile(targetContext, (String) receiver.providerAuthority.getValue(), target));
              continue;
            }
            // A path already inside the share folder is not copied: Errors.fail is called with the
            // folder path and the body returns null.
            Errors.fail(StringHelpers.concat3("Shared file can not be located in '", receiver.shareCacheFolder().getCanonicalPath(), "'"));
            return null;
          }
        } else {
          targets = null;
        }
        Intent intent = new Intent();
        // With no paths at all the result is a plain-text SEND, and subject and title are added
        // only when they are not blank.
        if (targets == null) {
          intent.setAction("android.intent.action.SEND");
          intent.setType("text/plain");
          intent.putExtra("android.intent.extra.TEXT", uri != null ? uri : text);
          if (subject != null && !TextHelpers.isBlank(subject)) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
          }
          if (title != null && !TextHelpers.isBlank(title)) {
            intent.putExtra("android.intent.extra.TITLE", title);
          }
        } else {
          // A paths list that is present but empty, or holds no strings, ends here instead of
          // sending an empty stream.
          if (targets.isEmpty()) {
            Errors.fail("Error sharing files: No files found");
            return null;
          }

          String mimeType;
          if (targets.size() == 1) {
            mimeType = ((mimeTypeList == null || mimeTypeList.isEmpty()) ? "*/*" : (String) ListHelpers.first(mimeTypeList));
            intent.setAction("android.intent.action.SEND");
            intent.setType(mimeType);
            intent.putExtra("android.intent.extra.STREAM", (Parcelable) ListHelpers.first(targets));
          } else {
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            if (mimeTypeList == null || mimeTypeList.isEmpty()) {
              mimeType = "*/*";
            } else if (mimeTypeList.size() == 1) {
              mimeType = (String) ListHelpers.first(mimeTypeList);
            } else {
              // Narrow to "category/*" while all types share a category, else fall back to "*/*".
              mimeType = (String) ListHelpers.first(mimeTypeList);
              int last = mimeTypeList.size() - 1;
              if (1 <= last) {
                int index = 1;
                while (true) {
                  if (!KotlinHelpers.areEqual(mimeType, mimeTypeList.get(index))) {
                    if (!ShareHelper.mimeTypeCategory(mimeType).equals(ShareHelper.mimeTypeCategory((String) mimeTypeList.get(index)))) {
                      mimeType = "*/*";
                      break;
                    }
                    mimeType = ShareHelper.mimeTypeCategory((String) mimeTypeList.get(index)) + "/*";
                  }
                  if (index == last) {
                    break;
                  }
                  index++;
                }
              }
            }
            intent.setType(mimeType);
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", targets);
          }
          // File shares may also carry text, subject and title; blank values are left out.
          if (text != null && !TextHelpers.isBlank(text)) {
            intent.putExtra("android.intent.extra.TEXT", text);
          }
          if (subject != null && !TextHelpers.isBlank(subject)) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
          }
          if (title != null && !TextHelpers.isBlank(title)) {
            intent.putExtra("android.intent.extra.TITLE", title);
          }
          // Read permission for the stream URIs is granted only when files are shared.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The PendingIntent for SharePlusPendingIntent reaches the chooser as an IntentSender so
        // the selected target can be reported back; request code 0 with FLAG_UPDATE_CURRENT reuses
        // and refreshes a single PendingIntent on every share.
        Intent chooser = Intent.createChooser(intent, title, PendingIntent.getBroadcast(context, 0, new Intent(context, SharePlusPendingIntent.class), ((Number) receiver.pendingIntentFlags.getValue()).intValue() | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
        if (targets != null) {
          Context targetContext = receiver.activity;
          if (targetContext == null) {
            targetContext = context;
          }
          // MATCH_DEFAULT_ONLY limits this to activities the chooser can offer; each of them is
          // given read and write access to every URI.
          Iterable handlers = targetContext.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
          for (ResolveInfo info : (Iterable<ResolveInfo>) handlers) {
            String pkg = info.activityInfo.packageName;
            for (Uri fileUri : (List<Uri>) targets) {
              Context grantContext = receiver.activity;
              if (grantContext == null) {
                grantContext = context;
              }
              grantContext.grantUriPermission(pkg, fileUri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
          }
        }
        // The chooser is returned rather than started; the caller must launch it.
        return chooser;
      }
          case 8 : {
        ResultChecks.throwOnFailure(result);
        // Collects the names of all keys currently stored so the captured set can be checked
        // against them.
        Iterable iterable = ((PreferenceStore) this.receiver).asMap().keySet();
        ArrayList names = new ArrayList(IterableHelpers.sizeOrDefault(iterable, 10));
        for (PreferenceKey preferencesKey : (Iterable<PreferenceKey>) iterable) {
          names.add(preferencesKey.name);
        }
        Set set = (Set) capturedArg;
        boolean contained;
        // The shared empty-set instance gives true without any scan.
        if (set == EmptySetValue.INSTANCE) {
          contained = true;
        } else {
          scan: {
            if (!set.isEmpty()) {
              Iterator iterator = set.iterator();
              do {
                if (!iterator.hasNext()) {
                  break scan;
                }
              } while (names.contains(iterator.next()));
              contained = true;
              return contained;
            } else {
              break scan;
            }
          }
          contained = false;
        }
        return contained;
      }
    default: {
        PreferenceStore receiver = (PreferenceStore) this.receiver;
        ResultChecks.throwOnFailure(result);
        // A non-null list removes only the named keys; a null list clears the whole store.
        Iterable iterable = (List) capturedArg;
        if (iterable != null) {
          for (String key : (Iterable<String>) iterable) {
            // A null key throws here before any remove is attempted for it.
            Objects.requireNonNull(key);
            receiver.remove(new PreferenceKey(key));
          }
        } else {
          // The mutability check runs before entries are cleared directly.
          receiver.checkMutable();
          receiver.entries.clear();
        }
        return unit;
      }
    }
    } catch (Throwable thrown) {
      // Checked exceptions such as an IOException from the file copy reach the caller unchanged.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
    // return type lets the caller write "throw" to end the block.
    throw (T) thrown;
  }
}
