/*
 * Shows a captured photo with a filter image stacked over it, then lets the user save or share the
 * combined result. The photo path, camera type, filter URL and label texts all arrive as intent
 * extras. Save and share both snapshot the whole preview container through its drawing cache, so
 * the output is whatever the two stacked image views currently render. Each action also posts a
 * local broadcast that carries an analytics category.
 */
package co.evrato.mercury.selfie;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selfie.selfie.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends AppCompatActivity {

    private ImageView previewImage;
    private FrameLayout previewContainer;
    private View saveLayout;
    private View shareLayout;

    /**
     * These are the extra keys the launcher must fill: IMAGE_PATH is a file path that
     * BitmapFactory can read, and CAMERA_TYPE holds Filter.BACK or Filter.FRONT.
     */
    public static final String IMAGE_PATH = "IMAGE_PATH";
    public static final String CAMERA_TYPE = "CAMERA_TYPE";
    public static final String FILTER_URL = "FILTER_URL";

    boolean isTablet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //для планшета альбомная ориентация, для телефона портретная
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_preview);

        previewContainer = (FrameLayout)findViewById(R.id.preview_image_container);
        // Enabling the cache here lets the click handlers later call buildDrawingCache and read
        // back the photo with its overlay as one bitmap.
        previewContainer.setDrawingCacheEnabled(true);

        //Получаем сфотографированное изображение
        previewImage = (ImageView) findViewById(R.id.preview);
        // decodeFile returns null when the path is missing or unreadable, and in the BACK case
        // that null just leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_PATH));

        //отображение фото и переворот фронтальной камеры
        int cameraType = getIntent().getIntExtra(CAMERA_TYPE, Filter.BACK);
        switch (cameraType) {
            case Filter.BACK:
                previewImage.setImageBitmap(bitmap);
                break;
            case Filter.FRONT:
                previewImage.setImageBitmap(ImageHelper.flip(bitmap));
                break;
        }

        //отображение фильтра
        ImageView filterImage = (ImageView) findViewById(R.id.preview_filter);
        // Picasso loads the overlay asynchronously, so it can appear after the photo. The URL goes
        // through the same fixUrl call that SelfieActivity uses when it prefetches filters, so
        // this request matches the prefetched one.
        Picasso.with(this).load(ImageHelper.fixUrl(getIntent().getStringExtra(FILTER_URL))).into(filterImage);

        //Кнопка сохранения изображения
        saveLayout = findViewById(R.id.save_layout);
        saveLayout.setOnClickListener(saveClickListener);
        saveLayout.setOnTouchListener(touchFeedbackListener);

        //Кнопка шаринга изображения
        shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(shareClickListener);
        shareLayout.setOnTouchListener(touchFeedbackListener);

        //кнопка Отмена
        ImageView cancelButton = (ImageView) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);
        cancelButton.setOnTouchListener(touchFeedbackListener);

        // These texts are passed straight through from SelfieActivity's extras. A missing extra
        // sets a null text, which shows as empty.
        TextView shareLabel = (TextView) findViewById(R.id.share_label);
        TextView saveLabel = (TextView) findViewById(R.id.save_label);
        shareLabel.setText(getIntent().getStringExtra(SelfieActivity.SHARE_LABEL_TEXT));
        saveLabel.setText(getIntent().getStringExtra(SelfieActivity.SAVE_LABEL_TEXT));
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    //Обработчик нажатий для кнопки сохранения фото
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cache captures the container's pixels at tap time, so an overlay that has not
            // finished loading is missing from the saved image.
            previewContainer.buildDrawingCache();
            Bitmap bm = previewContainer.getDrawingCache();
            String bitmapName = generateFileName();

            //сохраняем изображение в медиатеку утройства
            ImageHelper.insertImage(PreviewActivity.this, getContentResolver(), bm, bitmapName, bitmapName);

            //показываем итоговое изображение и убираем лишние вьюхи
            previewImage.setImageBitmap(bm);
            // Hiding both actions stops the same capture from being saved or shared again from
            // this screen.
            saveLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);

            sendAnalyticsEvent("Save");
        }
    };

    //Обработчик нажатий для кнопки "Поделиться"
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            previewContainer.buildDrawingCache();
            Bitmap bm = previewContainer.getDrawingCache();
            String bitmapName = generateFileName();

            //вставляем изображение в медиатеку устройства и получаем путь к ней
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, bitmapName, null);
            if (path == null) return;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(SelfieActivity.SELFIE_SHARE_TEXT));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, "Share image via..."));

            sendAnalyticsEvent("Share");
        }
    };

    //Обработчик нажатий для кнопки "Закрыть"
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    //Генерация названий, для файлов перед сохранением
    private String generateFileName() {
        // Locale.US keeps the digits ASCII on any device locale. Two saves within the same second
        // produce the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered in this app
     * for ACTION_GOOGLE_ANALYTICS get the category, either "Save" or "Share".
     */
    private void sendAnalyticsEvent(String category) {
        Intent in = new Intent(SelfieActivity.ACTION_GOOGLE_ANALYTICS);
        in.putExtra(SelfieActivity.GOOGLE_ANALYTICS_CATEGORY, category);
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .sendBroadcast(in);
    }
}
