// Plain stand-in for the app-attestation SDK (com.ralrarex.approovsdk, proprietary, not served), written
// only so that the first commit's AttestationCallback compiles; nothing in the app reaches it.
package com.ralrarex.approovsdk.isoproc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * Answers file searches from its own (isolated) process: 1 when endPath exists under the
 * directory startPath, 0 when it does not, -1 when startPath is not a directory.
 */
public class IsolatedService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new IIsolatedService.Stub() {
            @Override
            public int performFileSearch(String startPath, String endPath) {
                File start = new File(startPath);
                if (!start.isDirectory()) return -1;
                return new File(start, endPath).exists() ? 1 : 0;
            }
        };
    }
}
