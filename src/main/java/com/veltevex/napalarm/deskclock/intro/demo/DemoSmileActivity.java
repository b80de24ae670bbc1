package com.veltevex.napalarm.deskclock.intro.demo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;
import com.veltevex.napalarm.R;
import com.veltevex.napalarm.deskclock.BaseActivity;
import com.veltevex.napalarm.deskclock.QuoteUtils;
import com.veltevex.napalarm.deskclock.ThemeUtils;
import com.veltevex.napalarm.deskclock.Utils;
import com.veltevex.napalarm.deskclock.data.DataModel;
import com.veltevex.napalarm.deskclock.tracker.SmileTracker;
import com.veltevex.napalarm.deskclock.tracker.ui.CameraSourcePreview;
import com.veltevex.napalarm.deskclock.tracker.ui.GraphicOverlay;
import com.veltevex.napalarm.deskclock.widget.CircleView;
import com.veltevex.napalarm.deskclock.widget.progress.NapArcProgress;

import java.io.IOException;

public class DemoSmileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only in onCreate. It picks the prominent-face setting, the minimum face size, the
     * processor type and the front or back camera. A change applies to activities created
     * afterwards.
     */
    public static boolean singleFaceMode = true;
    /**
     * Control points (0,0) and (0.2,1) give a curve that starts fast and slows toward the end.
     */
    public static final TimeInterpolator revealInterpolator = PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f);
    /**
     * Static and shared by all instances. Each reveal overwrites it with the reading delay of the
     * quote it shows.
     */
    public static int finishDelay = 3000;


    public final Handler handler = new Handler();
    public CameraSourcePreview cameraPreview;
    public GraphicOverlay faceOverlay;
    public NapArcProgress arcProgress;
    public NapArcProgress.OnNapArcProgressIsFullListener fullListener;
    public CameraSource cameraSource = null;
    public TextToSpeech textToSpeech;
    public ViewGroup smileGroup;
    public ViewGroup openEyesGroup;
    public ViewGroup alertGroup;
    public ViewGroup contentGroup;
    public TextView alertTitle;
    public TextView alertInfo;
    public CheckBox lightBulbCheckBox;

    public int windowBackgroundColor;

    public SmileTracker.OnStillSmilingListener stillSmilingListener;

    /**
     * Runs when the smile progress is full. It stops speech, grows a primary-colored circle from
     * the progress view to fill the screen, shows a quote in the alert, fades the circle out and
     * then finishes the activity.
     */
    public static void playRevealAnimation(DemoSmileActivity activity) {
        // Hide White Screen
        activity.hideWhiteScreenView();

        // shutdown text to speech
        activity.shutdownTextToSpeech();

        final String title = QuoteUtils.getRandomQuote(activity);
        final String info = null;
        final int revealColor = ThemeUtils.getThemeColor(activity, R.attr.colorPrimary);
        final View revealView = activity.arcProgress;
        // Captured now so the listener that runs later restores the theme color resolved in
        // onCreate.
        final int windowBackgroundColor = activity.windowBackgroundColor;

        // Get the time until the "finish" animation should be called.
        finishDelay = QuoteUtils.getDisplayDuration(title);

        // 1) GET MEASUREMENTS
        ViewGroup content = activity.findViewById(android.R.id.content);
        Rect hitRect = new Rect(0, 0, revealView.getWidth(), revealView.getHeight());
        // Maps the progress view's rect into content coordinates, so the circle drawn inside
        // content is centered on the progress view.
        content.offsetDescendantRectToMyCoords(revealView, hitRect);

        // 2) FIGURE OUT COORDINATES FOR ANIMATION
        int cx = hitRect.centerX(); // This is the center point for the animation
        int cy = hitRect.centerY(); // This is the center point for the animation

        // Figure out the maximum required radius which will be from the center to one of the four corners
        int distanceToRight = content.getWidth() - cx;
        // Distances from the center to the right and bottom edges. With cx and cy, the max of each
        // pair picks the farthest corner.
        int distanceToBottom = content.getHeight() - cy;

        // Largest horizontal and vertical distance from the center to an edge
        int maxX = Math.max(cx, distanceToRight);
        int maxY = Math.max(cy, distanceToBottom);

        // The start radius is half the larger side of the progress view.
        float startRadius = Math.max(hitRect.width(), hitRect.height()) / 2f;

        // The end radius reaches the farthest corner of the content view.
        float endRadius = (float) Math.sqrt((maxX * maxX) + (maxY * maxY));

        // 3) ANIMATE - GROW A CIRCLE FROM THE PROGRESS VIEW UNTIL IT COVERS THE SCREEN
        final CircleView view = new CircleView(activity, null, 0)
                .setCenterX(cx)
                .setCenterY(cy)
                .setFillColor(revealColor);

        // Added last, so it draws above the existing content children.
        content.addView(view);

        // When the circle has grown, show the alert instead of the content.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, CircleView.RADIUS, startRadius, endRadius)
                .setDuration(500);
        animator.setInterpolator(revealInterpolator);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                getAlertGroup(activity).setVisibility(View.VISIBLE);
                getAlertTitle(activity).setText(title);

                if (! TextUtils.isEmpty(info)) {
                    getAlertInfo(activity).setText(info);
                    getAlertInfo(activity).setVisibility(View.VISIBLE);
                }

                getContentGroup(activity).setVisibility(View.GONE);

                // Now set the background color
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(windowBackgroundColor));
            }
        });

        // 4) FADE OUT THE CIRCLE AND REMOVE IT
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0)
                .setDuration(500);

        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The circle is removed only after it is fully transparent, so it stays over the
                // content for the whole fade.
                content.removeView(view);
            }
        });

        // Now run them in sequence
        AnimatorSet animatorSet = new AnimatorSet();
        // Grow first, then fade. The content-to-alert swap happens only when growth ends, while
        // the circle covers everything, so the swap is never seen.
        animatorSet.play(animator).before(alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getAlertGroup(activity).announceForAccessibility(title);
                // The activity finishes after the quote's reading delay, counted from the end of
                // the fade.
                getHandler(activity).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, finishDelay);
            }
        });

        animatorSet.start();
    }

    public static TextToSpeech getTextToSpeech(DemoSmileActivity activity) {
        return activity.textToSpeech;
    }

    public static Handler getHandler(DemoSmileActivity activity) {
        return activity.handler;
    }

    public static NapArcProgress getArcProgress(DemoSmileActivity activity) {
        return activity.arcProgress;
    }

    public static void showWhiteScreen(DemoSmileActivity activity) {
        activity.findViewById(R.id.whiteScreen).setVisibility(View.VISIBLE);
    }

    public static void hideWhiteScreen(DemoSmileActivity activity) {
        activity.findViewById(R.id.whiteScreen).setVisibility(View.GONE);
    }

    public static SmileTracker.OnStillSmilingListener getStillSmilingListener(DemoSmileActivity activity) {
        return activity.stillSmilingListener;
    }

    public static ViewGroup getAlertGroup(DemoSmileActivity activity) {
        return activity.alertGroup;
    }
    public static TextView getAlertTitle(DemoSmileActivity activity) {
        return activity.alertTitle;
    }
    public static TextView getAlertInfo(DemoSmileActivity activity) {
        return activity.alertInfo;
    }

    public static ViewGroup getContentGroup(DemoSmileActivity activity) {
        return activity.contentGroup;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        switch (id) {
            default :
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Volume keys control the alarm stream.
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        // Ensure this window shows even when the device is locked and keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Utils.configureWindow(this);

        // Close dialogs and window shade
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // If activity is not to be rotated, ignore the orientation sensor
        if (! getResources().getBoolean(R.bool.rotateAlarmAlert)) {
            // NOSENSOR keeps the orientation from following the device sensor while the alert is
            // shown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        // Use the theme's window background color.
        windowBackgroundColor = ThemeUtils.getThemeColor(this, android.R.attr.windowBackground);
        // Set before setContentView, so the themed color is in place behind the layout from the
        // first frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(windowBackgroundColor));

        setContentView(R.layout.activity_demo_smile);

        cameraPreview = findViewById(R.id.preview);
        faceOverlay = findViewById(R.id.faceOverlay);
        arcProgress = findViewById(R.id.progress);

        // This listener is unregistered in onPause and set again in onResume. A full progress
        // reached while paused does not start the reveal.
        fullListener = new NapArcProgress.OnNapArcProgressIsFullListener() {
            @Override
            public void onArcProgressIsFull() {
                playRevealAnimation(DemoSmileActivity.this);
            }
        };
        arcProgress.setFullListener(fullListener);

        int modeIndex = DataModel.instance.getSmileIncreaseMode();
        arcProgress.setMode(NapArcProgress.getSmileIncreaseModeFromOrdinalValue(modeIndex));

        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (TextToSpeech.ERROR != status) {
                    getTextToSpeech(DemoSmileActivity.this).setLanguage(getApplicationContext().getResources().getConfiguration().locale);
                }
            }
        });

        stillSmilingListener = new SmileTracker.OnStillSmilingListener() {
            private long lastSpeechTime = 0;

            @Override
            public void onSmileLost() {
                // Ask the user to open their eyes, at most every 5 seconds
                if (System.currentTimeMillis() - lastSpeechTime > 5000) {
                    getTextToSpeech(DemoSmileActivity.this).speak(getResources().getString(R.string.text_to_speech_open_eye), TextToSpeech.QUEUE_FLUSH, null);
                    lastSpeechTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onEyesOpenNoSmile() {
                if (System.currentTimeMillis() - lastSpeechTime > 5000) {
                    getTextToSpeech(DemoSmileActivity.this).speak(getResources().getString(R.string.text_to_speech_let_smile), TextToSpeech.QUEUE_FLUSH, null);
                    lastSpeechTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onSmile() {
                // The user smiled: advance the progress
                getArcProgress(DemoSmileActivity.this).increaseProgressValue();
            }
        };

        final Context context = getApplicationContext();
        FaceDetector.Builder faceDetectorBuilder = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setTrackingEnabled(true)
                .setMode(FaceDetector.FAST_MODE)
                .setProminentFaceOnly(singleFaceMode);
        // A larger minimum in single-face mode ignores faces that take up less of the frame.
        faceDetectorBuilder.setMinFaceSize(singleFaceMode ? 0.35f : 0.15f);

        FaceDetector detector = faceDetectorBuilder.build();

        Detector.Processor<Face> processor;  // Initialized in the if-block below.
        if (singleFaceMode) {
            // For single-face-mode: Creates a processor that only tracks the largest face for each frame,
            // allowing the largest face to be switched over time. This uses the LargestFaceFocusingProcessor class.
            SmileTracker tracker = new SmileTracker(stillSmilingListener);
            processor = new LargestFaceFocusingProcessor(detector, tracker);

        } else {
            // For multi-face mode: Creates a processor that uses the MultiProcessor class to manage a separate tracker for each face.
            MultiProcessor.Factory<Face> factory = new MultiProcessor.Factory<Face>() {
                @Override
                public Tracker<Face> create(Face face) {
                    // Each face gets its own tracker, but all trackers share one listener, so the
                    // speech throttle is shared across faces.
                    return new SmileTracker(getStillSmilingListener(DemoSmileActivity.this));
                }
            };

            processor = new MultiProcessor.Builder<>(factory).build();
        }
        detector.setProcessor(processor);

        if (!detector.isOperational()) {
            // Check for low storage.  If there is low storage, the detector cannot become operational.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // A null receiver returns the current sticky broadcast. The result is non-null only
            // while the low-storage condition holds. Without low storage nothing is shown and
            // setup continues.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, "LOW STORAGE ERROR!!!! SMILE DETECTOR FAILED!!!", Toast.LENGTH_LONG).show();
                Crashlytics.log("Alarm LOW STORAGE ERROR");
            }
        }

        // Creates the camera source.
        CameraSource.Builder builder = new CameraSource.Builder(context, detector)
                .setFacing(singleFaceMode
                        ? CameraSource.CAMERA_FACING_FRONT
                        : CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(DataModel.instance.getPreviewWidth(), DataModel.instance.getPreviewHeight())
                .setRequestedFps(60.0f);

        cameraSource = builder.build();

        smileGroup = findViewById(R.id.vgSmile);

        openEyesGroup = findViewById(R.id.vgOpenEyes);

        alertGroup = findViewById(R.id.alert);
        alertTitle = alertGroup.findViewById(R.id.alert_title);
        alertInfo = alertGroup.findViewById(R.id.alert_info);

        contentGroup = findViewById(R.id.content);

        lightBulbCheckBox = findViewById(R.id.lightBulb);
        lightBulbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showWhiteScreen(DemoSmileActivity.this);
                } else {
                    hideWhiteScreen(DemoSmileActivity.this);
                }
            }
        });

        smileGroup.animate().alpha(1.5f).setDuration(500).setStartDelay(1000).start();
        openEyesGroup.animate().alpha(1.5f).setDuration(500).setStartDelay(2000).start();

    }

    /**
     * Stops text to speech and stops listening for a full progress.
     */
    @Override
    public void onPause() {
        // Speech is only stopped here, so the prompts play again after onResume. The engine is
        // shut down in the reveal and in onDestroy.
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        arcProgress.unregisterFullListener();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        shutdownTextToSpeech();
        // The camera source releases its detector too; a pending finish goes with the screen.
        if (cameraSource != null) {
            cameraSource.release();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Listens again for a full progress.
     */
    @Override
    public void onResume() {
        super.onResume();
        arcProgress.setFullListener(fullListener);
    }

    /**
     * Checks for Play services and starts the camera source, if it exists.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());

        // A missing or outdated Play services install only shows the error dialog. The camera
        // start below still runs.
        if (code != ConnectionResult.SUCCESS) {
            // 9001: request code of the error dialog
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, faceOverlay);
            } catch (IOException exc) {
                // After a failed start the source is released and nulled. Later onStart calls skip
                // the camera until the activity is created again.
                cameraSource.release();
                cameraSource = null;
                Crashlytics.logException(exc);
            }
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    public void onStop() {
        // Stopped here and started again in onStart, so the camera is held only while the activity
        // is visible.
        cameraPreview.stop();
        super.onStop();
    }

    public final void shutdownTextToSpeech() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    public final void hideWhiteScreenView() {
        findViewById(R.id.whiteScreen).setVisibility(View.GONE);
    }

    @Override
    public ActivityAppStyle getActivityAppStyle() {
        return ActivityAppStyle.SMILE;
    }
}
