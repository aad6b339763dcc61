/*
 * Runs as a service that shows an alarm snapshot in a small overlay window above other apps.
 * onCreate inflates the layout, attaches it hidden to the WindowManager, and wires the close
 * controls and a touch handler for dragging and tapping. onStartCommand then loads the image at
 * the intent's imageUrl with Glide and builds intent1 for MainActivity from the other extras. Once
 * the bitmap is ready, the view gets its caption, becomes visible, and stopSelf is scheduled ten
 * seconds later. The params object holds the window position that dragging rewrites,
 * displayMetrics is refreshed on each start for the edge check, and onDestroy removes the view.
 */
package com.jalvadex.portablecamera;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalvadex.common.utils.DrawBoxes;
import com.jalvadex.common.utils.MyGlideUrl;

import java.io.File;

public class FloatingLayout extends Service {

    /**
     * Copied into the name TextView once in onCreate, so later changes to it are not shown.
     */
    public String Name = "";
    private WindowManager windowmanager;
    private View floatingview;
    private File mCascadeFile;
    /**
     * Built in onStartCommand and launched by a tap on the collapsed view; each new start replaces
     * it.
     */
    Intent intent1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent because it is attached straight to the WindowManager, not to an
        // activity's view tree.
        floatingview = LayoutInflater.from(this).inflate(R.layout.floatinglayout, null);
        // Stays hidden until the snapshot bitmap has loaded.
        floatingview.setVisibility(View.GONE);
        TextView t = floatingview.findViewById(R.id.name);
        t.setText(Name);
        int LAYOUT_FLAG;
        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY; older releases take
        // TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE leaves key input to the windows behind, so the overlay doesn't block
        // the app underneath.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        //initial position

        params.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP and LEFT gravity, x and y are pixel offsets from the screen's top-left corner,
        // so the window starts at the left edge, 100 px down.
        params.x = 0;
        params.y = 100;

        windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The same params object stays in use afterwards; the drag handler edits its x and y and
        // hands it back to updateViewLayout.
        windowmanager.addView(floatingview, params);

        /// Floating Functionality
        final View collapsedView = floatingview.findViewById(R.id.collapse_view);
        // Both close controls just stop the service, and onDestroy then takes the view off the
        // screen.
        final ImageView closeButtonCollapsed = (ImageView) floatingview.findViewById(R.id.close_btn);
        closeButtonCollapsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        final TextView closeButtonExpanded = floatingview.findViewById(R.id.close_box);
        // Raises the collapsed close button above its siblings so it is drawn on top and gets
        // touches first.
        closeButtonCollapsed.bringToFront();
        closeButtonExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSelf();
            }
        });
        // One handler both drags the window and tells a tap apart from a drag by how far the
        // finger moved.
        floatingview.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw finger position captured at ACTION_DOWN, the base for every
            // later move.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        // Raw coordinates are screen-relative, so the finger delta stays correct
                        // even though the window moves under the finger.
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        // Returning true on ACTION_DOWN is what makes the later ACTION_MOVE and
                        // ACTION_UP events arrive here.
                        return true;
                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);
                        // Under 10 px on both axes counts as a tap. Example: down at (200, 300)
                        // and up at (206, 295) gives diffs of 6 and -5, so it is a tap.
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            if (isViewCollapsed()) {
                                // A tap on the collapsed view hides it and opens the main screen
                                collapsedView.setVisibility(View.GONE);
                                // Started from the application context, which works only because
                                // intent1 carries FLAG_ACTIVITY_NEW_TASK.
                                getApplicationContext().startActivity(intent1);
                                stopSelf();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float currentTouchX = (float) event.getRawX();
                        float currentTouchY = (float) event.getRawY();
                        // A finger resting exactly on a screen edge stops the service. The test is
                        // exact equality, so on a 1080 px wide display only a rawX of 0 or 1080
                        // ends it.
                        if ((currentTouchX == 0f || currentTouchY == 0f) || (currentTouchX == displayMetrics.widthPixels || currentTouchY == displayMetrics.heightPixels)){
                            stopSelf();
                        }
                        // The new position is the start position plus the finger's travel.
                        // Example: initialX 0 with a touch moving from 50 to 170 puts x at 120.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        //Update the layout with new X & Y coordinate
                        windowmanager.updateViewLayout(floatingview, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });
    }

    /**
     * Filled in onStartCommand and read by the drag handler's edge check.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Draw BFL boxes
        DrawBoxes drawBoxes = new DrawBoxes();
        WindowManager windowManager = ((WindowManager)getApplicationContext()
                .getSystemService(WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Any exception here, including one from a null intent, is only logged, and the view then
        // stays hidden.
        try {
            String imageUrl = intent.getStringExtra("imageUrl");
            String deviceSn = intent.getStringExtra("deviceSn");
            ImageView qImageView = (ImageView) floatingview.findViewById(R.id.collapsed_iv);
            TextView qTextView = (TextView) floatingview.findViewById(R.id.collapsed_iv_text);
            MyGlideUrl myGlideUrl = new MyGlideUrl(imageUrl);
            // Glide loads the bitmap asynchronously and calls onResourceReady on the main thread.
            // Touch events also run on the main thread, after this method returns, so intent1 is
            // set before a tap can use it.
            Glide.with(this)
                    .asBitmap()
                    .load(myGlideUrl)
                    .into(new CustomTarget<Bitmap>(){

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            qImageView.setImageBitmap(resource);
                            String txt = intent.getStringExtra("title");
                            // The caption is title, a space, then body; a missing extra shows as
                            // the text null, so title "Motion" with no body gives "Motion null".
                            txt += " " + intent.getStringExtra("body");
                            qTextView.setText(txt);
                            drawBoxes.start(getApplicationContext(), intent.getStringExtra("bfResponse"),
                                    intent.getStringExtra("alarmType"), resource, qImageView,
                                    "Powered by BrainFrame", deviceSn);
                            // The view is shown only after a successful load; a failed load leaves
                            // it hidden and schedules no auto-stop.
                            floatingview.setVisibility(View.VISIBLE);
                            // Created on the main thread, where this callback runs, so stopSelf
                            // fires there 10000 ms, ten seconds, after the image appears.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    stopSelf();
                                }
                            }, 10000);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            intent1 = new Intent(this, MainActivity.class);

            // CLEAR_TOP brings an existing MainActivity to the front and closes the activities
            // above it; NEW_TASK is needed to start an activity from a service.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent1.putExtra("alarmType", intent.getStringExtra("alarmType"));
            intent1.putExtra("image", intent.getStringExtra("image"));
            intent1.putExtra("deviceSn",intent.getStringExtra("deviceSn"));
            intent1.putExtra("videoName",intent.getStringExtra("videoName"));
            intent1.putExtra("deviceName",intent.getStringExtra("deviceName"));
            intent1.putExtra("createdTime",intent.getStringExtra("createdTime"));
            // Integer extras fall back to 0 when missing, while missing string extras are copied
            // as null.
            intent1.putExtra("memberType",intent.getIntExtra("memberType", 0));
            intent1.putExtra("type",intent.getIntExtra("type", 0));
            intent1.putExtra("imageUrl",imageUrl);
            intent1.putExtra("bfResponse", intent.getStringExtra("bfResponse"));
        }catch (Exception e) {
            Log.e("Floating window", e.getMessage());
        }
        // The default Service result lets the system recreate the service after killing it, and
        // that redelivery can pass a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isViewCollapsed() {
        // A null view counts as collapsed, and so does a visible collapse_view.
        return floatingview == null || floatingview.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addView from onCreate so the overlay does not outlive the service.
        if (floatingview != null) windowmanager.removeView(floatingview);
    }
}
