/*
 * Runs the camera screen: it parses a JSON list of filters from the launching intent, shows them
 * in a pager, and takes a photo when the capture button is tapped. Two Fotoapparat instances,
 * front and back, render into one CameraView through a FotoapparatSwitcher. The screen starts on
 * the front lens, starts the switcher on resume once permissions are in place, and stops it on
 * every pause. A capture is scaled, compressed to JPEG, then written and rotated on a background
 * task. PreviewActivity then opens with the file path, camera type, current filter URL and the
 * text extras.
 */
package co.evrato.mercury.selfie;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selfie.selfie.R;
import com.squareup.picasso.Picasso;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatSwitcher;
import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.hardware.provider.CameraProviders;
import io.fotoapparat.log.Loggers;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.AspectRatioSelectors;
import io.fotoapparat.parameter.selector.FlashSelectors;
import io.fotoapparat.parameter.selector.FocusModeSelectors;
import io.fotoapparat.parameter.selector.LensPositionSelectors;
import io.fotoapparat.parameter.selector.PreviewFpsRangeSelectors;
import io.fotoapparat.parameter.selector.Selectors;
import io.fotoapparat.parameter.selector.SensorSensitivitySelectors;
import io.fotoapparat.parameter.selector.SizeSelectors;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.transformer.SizeTransformers;
import io.fotoapparat.view.CameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FilterPagerAdapter;

public class SelfieActivity extends AppCompatActivity {

    /**
     * parseFilters replaces this list wholesale. It stays empty when the intent has no
     * SELFIE_URLS.
     */
    private ArrayList<Filter> filters = new ArrayList<>();
    private FilterPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ImageView cameraButton;
    private ImageView flashButton;
    private boolean isTablet;

    private FotoapparatSwitcher cameraSwitcher;
    private Fotoapparat frontCamera;
    private Fotoapparat backCamera;
    private File photoFile;  //сфотографированное фото
    /**
     * This is forwarded to PreviewActivity as CAMERA_TYPE. initCameras and switchCamera keep it in
     * step with the lens the switcher is on.
     */
    private int cameraType = Filter.FRONT;

    /**
     * cameraStarted keeps startCamera from rebuilding the cameras twice. permissionsGranted gates
     * onResume and stopCamera, so the switcher is only started or stopped after permissions were
     * confirmed.
     */
    private boolean cameraStarted;
    private boolean permissionsGranted;

    private CameraView cameraView;

    private static String logTag = "SelfieActivity";

    public static final String ACTION_GOOGLE_ANALYTICS = "ACTION_GOOGLE_ANALYTICS";
    public static final String GOOGLE_ANALYTICS_CATEGORY = "GOOGLE_ANALYTICS_CATEGORY";
    public static final String SELFIE_URLS = "SELFIE_URLS";     //ключи для переданных данных
    public static final String SWIPE_HINT_TEXT = "SWIPE_HINT_TEXT";
    public static final String SELFIE_SHARE_TEXT = "SELFIE_SHARE_TEXT";
    public static final String SHARE_LABEL_TEXT = "SHARE_LABEL_TEXT";
    public static final String SAVE_LABEL_TEXT = "SAVE_LABEL_TEXT";

    private View hintLayout;
    /**
     * Holds the finger's x position at ACTION_DOWN so dispatchTouchEvent can compare it at
     * ACTION_UP.
     */
    private float x1; //для свайпа

    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);
    /**
     * flashOn only changes while the back lens is active. frontCameraActive blocks the flash
     * toggle on the front lens.
     */
    private boolean flashOn = false;            //включая ли вспышка
    private boolean frontCameraActive = false;  //активна ли фронтальная камера

    private View switchCameraButton;

    private String shareText;
    private String shareLabel;
    private String saveLabel;

    //Распарсивание json файла с фильтрами
    private ArrayList<Filter> parseFilters(String json) {
        ArrayList<Filter> filters = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String caption = obj.getString("caption");
                String phoneUrl = obj.getString("url");
                String tabletUrl = obj.getString("tablet_url");

                Filter filter = new Filter(caption, phoneUrl, tabletUrl);
                filters.add(filter);
            }
        } catch (final JSONException e) {
            Log.e("json parser exception", "e = " + e.toString());
        }

        return filters;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (hintLayout.getVisibility() == View.VISIBLE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    float x2 = event.getX();
                    float deltaX = Math.abs(x2 - x1);

                    if (deltaX > 150) { //150 - в пикселях
                        hintLayout.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        switchCameraButton.setEnabled(true);
                        cameraButton.setEnabled(true);
                        flashButton.setEnabled(true);
                    }
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //для планшета альбомная ориентация, для телефона портретная
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        cameraView = (CameraView) findViewById(R.id.camera);

        hintLayout = findViewById(R.id.hint_layout);
        TextView hintLabel = (TextView) findViewById(R.id.hint_label);

        // The permission state is read before any request, so later onResume calls restart the
        // camera when access was already granted.
        permissionsGranted = permissionsDelegate.hasRequiredPermissions();
        cameraButton = (ImageView) findViewById(R.id.cameraBtn);
        cameraButton.setOnClickListener(captureClickListener);
        cameraButton.setOnTouchListener(touchFeedbackListener);
        switchCameraButton = findViewById(R.id.switchCameraBtn);
        // The switch and flash buttons start with placeholder listeners. setupSwitchCameraButton
        // and setFlashToggleListener replace them once the cameras exist.
        switchCameraButton.setOnClickListener(emptyClickListener);
        switchCameraButton.setOnTouchListener(touchFeedbackListener);
        flashButton = (ImageView) findViewById(R.id.flashBtn);
        flashButton.setOnClickListener(flashClickListener);
        flashButton.setOnTouchListener(touchFeedbackListener);

        // All three controls start disabled until the swipe. startCamera can enable the capture
        // button earlier, which is why captureClickListener also checks the hint.
        switchCameraButton.setEnabled(false);
        cameraButton.setEnabled(false);
        flashButton.setEnabled(false);

        //кнопка Отмена
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(backClickListener);
        backButton.setOnTouchListener(touchFeedbackListener);

        Intent intent = getIntent();
        if (intent != null) {
            String filtersJson = intent.getStringExtra(SELFIE_URLS);
            shareText = intent.getStringExtra(SELFIE_SHARE_TEXT);
            shareLabel = intent.getStringExtra(SHARE_LABEL_TEXT);
            saveLabel = intent.getStringExtra(SAVE_LABEL_TEXT);
            hintLabel.setText(intent.getStringExtra(SWIPE_HINT_TEXT));
            // finish() only schedules the close, so onCreate keeps running with an empty filter
            // list and still sets up the pager and the camera.
            if (filtersJson != null) {
                filters = parseFilters(filtersJson);
                for (Filter filter : filters) {
                    // fetch() warms Picasso's cache for each overlay, choosing the tablet or phone
                    // URL by isTablet, so the pages and the preview screen need no fresh download.
                    Picasso.with(this).load(ImageHelper.fixUrl((isTablet) ? (filter.getTabletUrl()) : (filter.getPhoneUrl()))).fetch();
                }
            }
            else finish();
        }
        else finish();

        //Настройка пейджера с фильтрами
        pagerAdapter = new FilterPagerAdapter(this, filters,isTablet);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        // Every page is kept alive, so all overlay views stay in memory together.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        viewPager.setClipChildren(false);

        // On M and above the runtime permission flow decides when the camera starts. Older
        // versions start it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermissions();
        }
        else {
            startCamera();
        }
    }

    //Обработчик нажатий для поддержи визуального эффекта для кнопок.
    private View.OnTouchListener touchFeedbackListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent touchEvent) {
            switch (touchEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha(0.5f);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha(1.0f);
                    break;
            }

            return false;
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    //Обработчик нажатий для кнопки "Закрыть"
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //Хандлер для клавиши вспышки
    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored while the hint shows. Disabling the button stops a second capture
            // during a save, and startCamera re-enables it when this screen resumes.
            if (hintLayout.getVisibility() != View.VISIBLE) {
                takePhoto();
                cameraButton.setEnabled(false);
            }
        }
    };

    /**
     * The order matters. The cameras must exist before the focus, switch and flash listeners,
     * which read cameraSwitcher, frontCamera and backCamera, and before start(). Because
     * stopCamera clears cameraStarted, every resume rebuilds both Fotoapparat instances.
     */
    private void startCamera() {
        if (!cameraStarted) {
            initCameras();
            setupLongPressFocus();
            setupSwitchCameraButton();
            setFlashToggleListener();
            cameraSwitcher.start();

            if (!cameraButton.isEnabled()) cameraButton.setEnabled(true);

            cameraStarted = true;
        }
    }

    private void initCameras() {
        frontCamera = createCamera(LensPosition.FRONT);
        backCamera = createCamera(LensPosition.BACK);

        // The camera always starts on the front lens, and this resets the camera type, the flash
        // tint and frontCameraActive to match.
        cameraSwitcher = FotoapparatSwitcher.withDefault(frontCamera);
        cameraType = Filter.FRONT;

        applyFlashOffTint();
        flashOn = false;
        frontCameraActive = true;
    }

    private void applyFlashOffTint() {
        flashButton.setColorFilter(ContextCompat.getColor(this, R.color.flash_off));
    }

    private void setFlashToggleListener() {
        // Looks the button up again and replaces the placeholder listener set in onCreate.
        final ImageView flashButton = (ImageView) findViewById(R.id.flashBtn);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the back lens, each tap flips flashOn, pushes the new flash selector to the
                // live camera and recolors the button. Taps on the front lens do nothing.
                if (!frontCameraActive) {
                    flashOn = !flashOn;
                    Fotoapparat fotoapparat = cameraSwitcher.getCurrentFotoapparat();

                    UpdateRequest request = UpdateRequest.builder()
                            .flash(flashOn ? FlashSelectors.on() : FlashSelectors.off())
                            .build();

                    fotoapparat.updateParameters(request);
                    SelfieActivity.this.flashButton.setColorFilter(flashOn ? ContextCompat.getColor(SelfieActivity.this, R.color.flash_on) : ContextCompat.getColor(SelfieActivity.this, R.color.flash_off));
                }
            }
        });
    }

    private void setupSwitchCameraButton() {
        View view = findViewById(R.id.switchCameraBtn);
        // The button shows when both lenses report the same availability, either both present or
        // both absent, and is hidden when only one is present.
        view.setVisibility(camerasAvailabilityMatch() ? View.VISIBLE : View.GONE);

        setSwitchCameraListener(view);
    }

    private void setSwitchCameraListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
    }

    private void setupLongPressFocus() {
        viewPager.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Triggers a one-off autofocus on whichever camera is current. Returning true
                // consumes the long press.
                cameraSwitcher.getCurrentFotoapparat().autoFocus();
                return true;
            }
        });
    }

    private boolean camerasAvailabilityMatch() {
        return frontCamera.isAvailable() == backCamera.isAvailable();
    }

    private Fotoapparat createCamera(LensPosition lensPosition) {

        // Both lenses use these same settings and the shared CameraView, and only the lens
        // selector differs. firstAvailable prefers autofocus over fixed focus and flash off over
        // on. Camera errors are logged and shown as a long toast instead of being thrown.
        return Fotoapparat.with(this)
                .cameraProvider(CameraProviders.v1())
                .into(cameraView)
                .previewScaleType(ScaleType.CENTER_CROP)
                .photoSize(AspectRatioSelectors.standardRatio(SizeSelectors.biggestSize()))
                .lensPosition(LensPositionSelectors.lensPosition(lensPosition))
                .focusMode(Selectors.firstAvailable(
                        FocusModeSelectors.autoFocus(),
                        FocusModeSelectors.fixed()
                ))
                .flash(Selectors.firstAvailable(
                        FlashSelectors.off(),
                        FlashSelectors.on()
                ))
                .previewFpsRange(PreviewFpsRangeSelectors.rangeWithHighestFps())
                .sensorSensitivity(SensorSensitivitySelectors.highestSensorSensitivity())
                .frameProcessor(new NoOpFrameProcessor())
                .logger(Loggers.loggers(Loggers.logcat(), Loggers.fileLogger(this)))
                .cameraErrorCallback(new CameraErrorCallback() {
                    @Override
                    public void onError(CameraException e) {
                        Log.e(logTag, "CameraException: " + e.toString());
                        Toast.makeText(SelfieActivity.this, R.string.camera_generic_error, Toast.LENGTH_LONG).show();
                    }
                })
                .build();
    }

    private void takePhoto() {

        // The picture is scaled to half size before conversion. savePhoto then compresses it to
        // JPEG at quality 90 and hands the bytes, with the reported rotation, to PhotoSaveTask.
        PendingResult<BitmapPhoto> photoResult = cameraSwitcher.getCurrentFotoapparat()
                .takePicture()
                .toBitmap(SizeTransformers.scaled(0.5f));

        photoResult.whenAvailable(new PendingResult.Callback<BitmapPhoto>() {
            @Override
            public void onResult(final BitmapPhoto result) {

                savePhoto(result);
            }

            public void savePhoto(BitmapPhoto result) {

                ByteArrayOutputStream jpegByteArray = new ByteArrayOutputStream();
                result.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpegByteArray);
                byte[] jpeg = jpegByteArray.toByteArray();

                //запускаем асинхронную таску записи фото на сдцард
                new PhotoSaveTask(result.rotationDegrees).execute(jpeg);
            }
        });
    }

    private void switchCamera() {
        // Which lens is active is decided by identity with frontCamera. Going to the back lens
        // keeps the current flash tint, while returning to the front resets the tint to off.
        if (cameraSwitcher.getCurrentFotoapparat() == frontCamera) {
            cameraSwitcher.switchTo(backCamera);
            cameraType = Filter.BACK;
            frontCameraActive = false;
        } else {
            cameraSwitcher.switchTo(frontCamera);
            cameraType = Filter.FRONT;
            applyFlashOffTint();
            frontCameraActive = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionsGranted) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on every pause releases the camera while the preview or another app is in
        // front, and onResume rebuilds it through startCamera.
        stopCamera();
    }

    private void stopCamera() {
        if (permissionsGranted) {
            cameraSwitcher.stop();
            cameraStarted = false;
        }
    }

    /**
     * processFrame discards every preview frame.
     */
    class NoOpFrameProcessor implements FrameProcessor {

        private NoOpFrameProcessor() {}

        @Override
        public void processFrame(Frame frame) {
        }
    }

    //Async Task для сохраниения фотографии на диске
    class PhotoSaveTask extends AsyncTask<byte[], String, String> {

        /**
         * This is the rotation the camera reports for the captured frame, which doInBackground
         * maps to a counter-rotation.
         */
        int rotationDegrees;

        PhotoSaveTask(int rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
        }

        @Override
        protected String doInBackground(byte[]... jpeg) {

            // получаем путь к SD
            photoFile = new File(Environment.getExternalStorageDirectory(), "photo.jpg");

            // Because the name is fixed, each capture overwrites the previous one. photoFile is an
            // activity field, and onPostExecute reads it for the preview path.
            if (photoFile.exists()) {
                photoFile.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(photoFile.getPath());

                //Запись jpeg в файл
                try {
                    fos.write(jpeg[0]);
                } finally {
                    fos.close();
                }

                //Поворот фотографии
                Matrix matrix = new Matrix();

                // 90 maps to 270, 270 to 90, 180 stays 180, and 0 becomes a full 360 turn. Any
                // other value leaves the matrix as identity.
                if (rotationDegrees == 90) {
                    matrix.postRotate(270);
                }
                if (rotationDegrees == 0) {
                    matrix.postRotate(360);
                }
                if (rotationDegrees == 180) {
                    matrix.postRotate(180);
                }

                if (rotationDegrees == 270) {
                    matrix.postRotate(90);
                }

                //уменьшение изображения, для того чтобы избежать переизбытка памяти
                Bitmap sampledBitmap = ImageHelper.decodeSampledBitmapFromFile(photoFile.getAbsolutePath(), 720, 1280);
                // The 720 by 1280 decode comes first, then the rotation is applied with filtering
                // on, and the result overwrites the same file at JPEG quality 100.
                Bitmap rotatedBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);

                try {
                    FileOutputStream out = new FileOutputStream(photoFile.getPath());
                    try {
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (IOException e) {
                Log.e(logTag, "exeption =", e);
            }
            // The result is always null, because onPostExecute reads the photoFile field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The overlay sent to the preview is the pager page current when saving finishes, not
            // the one shown when the shutter was pressed.
            Filter filter = pagerAdapter.getFilter(viewPager.getCurrentItem());

            Intent intent = new Intent(SelfieActivity.this, PreviewActivity.class);
            intent.putExtra(PreviewActivity.IMAGE_PATH, photoFile.getAbsolutePath());
            intent.putExtra(PreviewActivity.CAMERA_TYPE, cameraType);
            intent.putExtra(PreviewActivity.FILTER_URL, isTablet ? filter.getTabletUrl() : filter.getPhoneUrl());
            intent.putExtra(SelfieActivity.SELFIE_SHARE_TEXT, shareText);
            intent.putExtra(SHARE_LABEL_TEXT, shareLabel);
            intent.putExtra(SAVE_LABEL_TEXT, saveLabel);
            startActivity(intent);
        }
    }

    //Запрос разрешений на Android 6.0 и выше
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermissions() {

        // If both permissions are already granted the camera starts at once. Otherwise request
        // code 1 routes the answer to onRequestPermissionsResult.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                    },
                    1);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Boolean hasPermission(String permission) {
        return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission must be granted, and any single denial finishes the activity.
        // permissionsGranted is set only on success, so onResume and onPause manage the switcher
        // from then on.
        if (requestCode == 1) {
            boolean grantedAllPermissions = true;

            //Проверяет получены ли все разрешения
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    grantedAllPermissions = false;
                }
            }

            if (grantedAllPermissions) {
                startCamera();
                permissionsGranted = true;
            } else {
                finish();
            }
        }
    }
}
