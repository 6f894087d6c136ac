package ua.in.citybus.networking;

import G5.c_2;
import G5.e_2;
import G5.h_2;
import G5.l_2;
import G5.s_2;

import w5.C_2;
import w5.u_2;

/**
 * Passes the body through unchanged and reports the bytes read so far to the listener.
 */
public class ProgressResponseBody extends C_2 {

    private e_2 bufferedSource;
    private final C_2 delegate;
    private final ProgressListener progressListener;

    private s_2 wrapSource(s_2 source) {
        return new h_2(source) {
            long totalBytesRead = 0;

            @Override
            public long k0(c_2 sink, long byteCount) {
                long bytesRead = super.k0(sink, byteCount);
                // A read of -1 marks the end of the stream; it is not added to the total but is
                // reported as done.
                if (bytesRead != -1) {
                    totalBytesRead += bytesRead;
                }
                if (progressListener != null) {
                    // The content length comes from the delegate, which may be unknown, so
                    // listeners must handle that case.
                    progressListener.onProgress(totalBytesRead, delegate.f(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }

    public ProgressResponseBody(C_2 delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public u_2 h() {
        return delegate.h();
    }

    @Override
    public long f() {
        return delegate.f();
    }

    @Override
    public e_2 y() {
        // The wrapped source is created once, so the count continues across repeated calls to this
        // method.
        if (bufferedSource == null) {
            bufferedSource = l_2.b(wrapSource(delegate.y()));
        }
        return bufferedSource;
    }

    public interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }
}
