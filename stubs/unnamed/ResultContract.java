package unnamed;

import android.app.Instrumentation;
import android.content.Intent;

/** Stand-in for androidx's StartActivityForResult contract: the result code and data as they came. */
public final class ResultContract {
    public final int kind;

    public ResultContract(int kind) {
        this.kind = kind;
    }

    public Instrumentation.ActivityResult parseResult(int resultCode, Intent data) {
        return new Instrumentation.ActivityResult(resultCode, data);
    }
}
