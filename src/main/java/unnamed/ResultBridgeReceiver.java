/*
 * Turns a result code and bundle delivered through ResultReceiver into a billing outcome and
 * passes it to the pending call's callback. A code of 0 is delivered with no logging. Any other
 * code is logged from the bundle's internal error fields before delivery, and a missing bundle is
 * reported as a failure with no reply at all.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.Objects;

public final class ResultBridgeReceiver extends ResultReceiver {
  public final PendingBillingCall pendingCall;
  public final BillingCallLogger errorSink;

  public ResultBridgeReceiver(BillingCallLogger logger, Handler handler, PendingBillingCall call) {
    super(handler);
    this.pendingCall = call;
    Objects.requireNonNull(logger);
    this.errorSink = logger;
  }

  @Override public final void onReceiveResult(int resultCode, Bundle bundle) {
    BillingOutcomeBuilder builder = BillingOutcome.newBuilder();
    builder.responseCode = resultCode;
    if (resultCode != 0) {
      if (bundle == null) {
        // Returns without calling the pending call's callback; only the failure report reflects
        // this result.
        errorSink.reportFailure(pendingCall, BillingOutcomes.missingBundle, 73, null);
        return;
      } else {
        builder.debugMessage = BillingBundles.debugMessageOf("BillingClient", bundle);
        int errorReason = bundle.getInt("INTERNAL_LOG_ERROR_REASON");
        // A missing or zero error reason falls back to log reason 23; any other value is mapped
        // through ErrorReasons.
        int billingCode = errorReason != 0 ? ErrorReasons.toLogReason(errorReason) : 23;
        BillingOutcome payload = builder.build();
        String details = bundle.getString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS");
        errorSink.logEvent(BillingLogUtils.buildEventPayload(billingCode, 16, payload, details, BroadcastAction.BROADCAST_ACTION_UNSPECIFIED));
      }
    }
    // For a code of 0 the outcome carries only the response code, with no debug message.
    BillingOutcome payload = builder.build();
    ReplyCallback callback = pendingCall.callback;
    Replies.deliver(FileUtils.wrap(payload), callback);
  }
}
