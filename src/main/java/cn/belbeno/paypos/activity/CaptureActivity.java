/*
 * Reads bar and QR codes from the camera preview with ZXing. The camera is opened in onResume and
 * released in onPause, while the surface callbacks track whether there is a display to draw on, so
 * the preview starts when both are ready, whichever comes last. Every preview frame goes through
 * onPreviewFrame and decode, and the first hit reaches onCodeRead, which clears scanning. In SKU
 * mode a server lookup follows and resumeScanning sets the flag again after a delay; otherwise the
 * activity returns the code and finishes.
 */
package cn.belbeno.paypos.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.KApplication;
import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.model.Sku;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Camera code scanner. Started for a result it returns the first code read as "codedContent",
 * with a small "codedBitmap" of the frame, and RESULT_OK; Back gives RESULT_CANCELED. Started with
 * TYPE=SKU it keeps scanning goods and counts each one into the app-wide SKU map, as
 * BarCodeActivity does.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    /**
     * Null whenever the activity is not resumed. onPause sets it back to null so that
     * surfaceCreated never starts a preview on a released camera.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * onResume starts the preview only while this is true; otherwise surfaceCreated starts it once
     * the surface appears.
     */
    private boolean hasSurface = false;
    /**
     * Frames are decoded only while this is set. It is cleared while a read code is handled.
     */
    private boolean scanning = true;
    private boolean skuMode;
    /**
     * Only created in SKU mode, since the plain scan mode never looks anything up.
     */
    private PayApi appAction;
    /**
     * One reader serves every frame and both orientations.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // Calling equals on the literal keeps a missing TYPE extra from throwing; a missing extra
        // simply means plain scan mode.
        skuMode = "SKU".equals(getIntent().getStringExtra("TYPE"));
        if (skuMode) {
            appAction = new AppActionImpl(this);
            findViewById(R.id.layout_sku).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_input).setOnClickListener(this);
            findViewById(R.id.btn_pay).setOnClickListener(this);
        }
        surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        // An explicit "title" extra wins; otherwise the title depends on skuMode, which is already
        // set by this point.
        toolbarTitle.setText(title != null ? title : (skuMode ? "扫描商品" : "扫一扫"));
    }

    /**
     * The preview callback is set as soon as the camera is open; the preview itself starts once
     * the surface exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the NullPointerException on the next line is then caught below like any other
            // open failure.
            camera = Camera.open();
            // This turns only the on-screen preview to portrait; the bytes handed to
            // onPreviewFrame stay in sensor orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // The focus mode is set only when it is listed as supported, because setParameters
            // throws a RuntimeException on an unsupported value.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewCallback(this);
            if (hasSurface) {
                startPreview();
            }
        } catch (RuntimeException e) {
            // No camera, or the camera permission was refused.
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame arrives for a camera that is
            // gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * The frame comes in the sensor's landscape orientation. A bar code held level on the
     * portrait screen lies across it, so a frame with nothing found is tried again turned a
     * quarter round.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The callback runs on the thread that opened the camera, here the main thread, so this
        // flag needs no locking against onCodeRead and the delayed reset.
        if (!scanning) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        if (!decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))) {
            // Only the first width * height bytes, the luminance plane, are copied;
            // PlanarYUVLuminanceSource does not need the chroma bytes that follow.
            byte[] turned = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Source pixel (x, y) lands at row x, column height - 1 - y of an image that
                    // is height pixels wide. With width 4 and height 3, pixel (0, 0) goes to index
                    // 2, the top right, so the frame turns a quarter clockwise.
                    turned[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height swap places for the turned image. If this pass also finds nothing,
            // the frame is dropped and the next one is tried.
            decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
        }
    }

    private boolean decode(PlanarYUVLuminanceSource source) {
        try {
            // decode throws NotFoundException when no code is found, which is the normal outcome
            // for most frames.
            String code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            onCodeRead(code, source);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    private void onCodeRead(String code, PlanarYUVLuminanceSource source) {
        // Cleared first so that frames arriving while the lookup runs, or while the activity
        // finishes, are not decoded again.
        scanning = false;
        if (skuMode) {
            appAction.querySku(getUser(), code, new Callback<Sku>() {
                @Override
                public void onSuccess(Sku sku) {
                    Map<String, Sku> skuMap = KApplication.getInstance().getSkuMap();
                    BarCodeActivity.countSku(skuMap == null ? new HashMap<String, Sku>() : skuMap, sku);
                    Toast.makeText(CaptureActivity.this, sku.getName() + " 已添加", Toast.LENGTH_SHORT).show();
                    resumeScanning();
                }

                @Override
                public void onFailure(String errCode, String msg) {
                    Toast.makeText(CaptureActivity.this, msg, Toast.LENGTH_SHORT).show();
                    resumeScanning();
                }
            });
        } else {
            // renderThumbnail gives a reduced ARGB copy of the luminance, so the bitmap is grey.
            Bitmap frame = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            Intent intent = new Intent();
            intent.putExtra("codedContent", code);
            // 160 px wide keeps the result well inside the size limit of an Intent.
            intent.putExtra("codedBitmap", Bitmap.createScaledBitmap(frame, 160, 160 * frame.getHeight() / frame.getWidth(), false));
            // Only a caller that used startActivityForResult receives the code and bitmap.
            // Scanning stays off until finish.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Waits 1.5 s first, so the item still in front of the camera is not counted again at once.
     */
    private void resumeScanning() {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                scanning = true;
            }
        }, 1500);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_input) {
            startActivity(new Intent(this, BarCodeActivity.class));
            // Finishing here means Back from the next screen does not return to this scanner; the
            // same holds for the order list below.
            finish();
        } else if (v.getId() == R.id.btn_pay) {
            Map<String, Sku> skuMap = KApplication.getInstance().getSkuMap();
            // As in BarCodeActivity's menu, the order list needs at least one added item.
            if (skuMap != null && skuMap.size() >= 1) {
                startActivity(new Intent(this, SkuListActivity.class));
                finish();
            } else {
                Toast.makeText(this, "商品未添加", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
