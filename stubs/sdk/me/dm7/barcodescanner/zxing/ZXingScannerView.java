/*
 * Stand-in for the camera view of barcodescanner-zxing (me.dm7.barcodescanner:zxing, not served
 * here). Its camera never starts: startCamera() only makes the view ready to take a result, and a
 * com.google.zxing.Result delivered to it (deliverResult, e.g. one decoded elsewhere with ZXing
 * core) goes to its ResultHandler. As with the real view, the handler takes one result and must be
 * set again with resumeCameraPreview to take the next.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {
    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Opens no camera; from now on a delivered result is handed on. */
    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Hands a scanned result to the ResultHandler, as a decoded camera frame would, while the
     * camera is started and a handler is set; returns whether it was handed on.
     */
    public boolean deliverResult(Result result) {
        ResultHandler handler = resultHandler;
        if (!cameraStarted || handler == null || result == null) return false;
        resultHandler = null;
        handler.handleResult(result);
        return true;
    }

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }
}
