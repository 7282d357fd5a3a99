/*
 * Runs a draggable overlay button in a system-alert window that docks to a screen edge, fans out
 * into a row of buttons on tap, and fades half off-screen when idle. Touches on the main button
 * drag the window, or toggle expand and showStarting when the finger ends near where it went down.
 * Drag release, onViewCreate and onShow call scheduleSnap, whose SnapTask picks an edge, slides
 * the window there, saves the position to preferences and arms the delayed auto-hide message.
 * layoutParams holds the window position, and the static savedX and savedY mirror it. Control and
 * hide clicks go to the presenter.
 */
package com.veltevio.spirit.module.float_view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.basic_lib.floatview.core.TaskManager;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.float_view.FloatViewContract;
import com.veltevio.spirit.module.float_view.model.DockEdge;
import com.veltevio.spirit.module.float_view.presenter.SmallPointPresenter;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmallPointView extends BaseFloatView implements View.OnClickListener, FloatViewContract.FloatViewView {
    /**
     * Also the collapsed content width that showStarting and resetLayout set.
     */
    private final int iconSizeDp = 45;
    /**
     * Space in dp between fanned-out buttons; getNowWidth and buildSlideAnimator both add it once
     * per button.
     */
    private final int gapDp = 4;
    /**
     * Last known window position in pixels, static and so shared by every instance; -1 means unset
     * until initLayoutParams reads preferences. expand adds this same value to button margins and
     * showStarting later subtracts it.
     */
    public static int savedX = -1;
    public static int savedY = -1;
    private FloatViewContract.FloatViewPresenter presenter;
    /**
     * Finger position inside the touched button at ACTION_DOWN, subtracted from raw screen
     * coordinates in dragTo so the button keeps its place under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Raw coordinates of the latest move. They start equal to downRawX/Y, so a touch with no move
     * counts as a tap on ACTION_UP.
     */
    private float lastRawX;
    private float lastRawY;
    private float downRawX;
    private float downRawY;
    private View normalButton;
    private View controlButton;
    private View hideButton;
    /**
     * True from expand until the collapse in showStarting or resetLayout; SnapTask does not arm
     * auto-hide while it is set.
     */
    private boolean expanded = false;
    /**
     * Set by armAutoHide and cleared by every SnapTask progress step, so onShow only re-docks a
     * window whose last snap finished.
     */
    private boolean autoHideArmed = false;
    private SnapTask snapTask;
    /**
     * Holds the current hide or reset animation; each handler case cancels it before starting its
     * own, so two animations never write translation and alpha at the same time.
     */
    private AnimatorSet moveAnimator;
    private List<View> itemViews = new ArrayList<View>();
    /**
     * Raw pixels, not dp: a window whose top lies this close to the top, or to the bottom band,
     * may dock to that edge instead of to a side.
     */
    private int edgeThresholdPx = 120;
    /**
     * Edge chosen by the last SnapTask. It is static and so shared by all instances, and it stays
     * none until a snap has made its first choice.
     */
    private static DockEdge dockEdge = DockEdge.none;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view; the 10086 and 10087 animations and the scheduleSnap runnable all run through it.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message message) {
            switch (message.what) {
                // 自动隐藏：向停靠边缘滑出一半并变淡
                case 10086: {
                    // The slide distance is half the content size, so half the button stays on
                    // screen; e.g. a 135 px wide button docked left ends at translationX -67.
                    int halfWidth = contentView.getWidth() / 2;
                    int halfHeight = contentView.getHeight() / 2;
                    ObjectAnimator slideAnimator;
                    switch (dockEdge) {
                        case left:
                            slideAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, 0, -halfWidth);
                            break;
                        case top:
                            slideAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, -halfHeight);
                            break;
                        case right:
                            slideAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, 0, halfWidth);
                            break;
                        // Covers bottom and also none, so a window that has never snapped slides
                        // down.
                        default:
                            slideAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, halfHeight);
                            break;
                    }
                    // Only the slide gets 400 ms. The alpha animator keeps the ValueAnimator
                    // default of 300 ms, so the fade ends before the slide does.
                    slideAnimator.setDuration(400);
                    if (moveAnimator != null && moveAnimator.isRunning()) {
                        moveAnimator.cancel();
                    }
                    moveAnimator = new AnimatorSet();
                    moveAnimator.playTogether(slideAnimator,
                            ObjectAnimator.ofFloat(contentView, View.ALPHA, 1.0f, 0.3f));
                    moveAnimator.start();
                    break;
                }
                // 恢复按钮位置与透明度
                case 10087: {
                    contentView.clearAnimation();
                    // Dropping a pending 10086 stops a hide scheduled by armAutoHide from firing
                    // after this reset, for example in the middle of a drag.
                    handler.removeMessages(10086);
                    // Zero-duration animators put translation back to 0 and alpha back to 1 at
                    // once, through the same moveAnimator cancel path the hide uses.
                    ObjectAnimator resetX = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_X, 0, 0);
                    resetX.setDuration(0);
                    ObjectAnimator resetY = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, 0);
                    resetY.setDuration(0);
                    ObjectAnimator resetAlpha = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1.0f, 1.0f);
                    resetAlpha.setDuration(0);
                    if (moveAnimator != null && moveAnimator.isRunning()) {
                        moveAnimator.cancel();
                    }
                    moveAnimator = new AnimatorSet();
                    moveAnimator.playTogether(resetX, resetY, resetAlpha);
                    moveAnimator.start();
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 初始化UI的监听器等
    public SmallPointView(Context context) {
        super(context);
        // The presenter object is not kept here; the presenter field is assigned only in
        // setPresenter.
        new SmallPointPresenter(this);
        // Must come before initViews, which looks up the three buttons in this layout.
        setContentView(R.layout.view_float);
        initViews();
    }

    /**
     * Only the normal button gets the drag and tap touch listener. Control and hide use plain
     * clicks routed to onClick, and a click on contentView falls to onClick's default branch,
     * which collapses. The order in which buttons are added to itemViews sets each one's slot in
     * buildSlideAnimator.
     */
    private void initViews() {
        normalButton = findViewById(R.id.float_button_normal);
        controlButton = findViewById(R.id.float_button_control);
        hideButton = findViewById(R.id.float_button_hide);

        itemViews.add(normalButton);
        itemViews.add(controlButton);
        itemViews.add(hideButton);
        // 触摸滑动监听
        normalButton.setOnTouchListener(getTouchListener());
        controlButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);

        contentView.setOnClickListener(this);
    }

    /**
     * Rebuilds the collapsed window parameters and reloads the position from preferences. expand,
     * showStarting, resetLayout and SnapTask's onPostExecute all call it, so everything set here
     * is reset on each of those calls.
     */
    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 不出现获取焦点和触摸
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 左顶起始位置
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Preferences hold the last docked position written by SnapTask.onPostExecute; -1 means
        // nothing has been saved yet.
        savedX = PreferenceHelper.getInt("SMALL_POINT_VIEW_X", -1);
        savedY = PreferenceHelper.getInt("SMALL_POINT_VIEW_Y", -1);

        // The default position is used only when both values are negative; if only one is -1,
        // clampX or clampY turns it into 0.
        if (savedX < 0 && savedY < 0) {
            // Steps x right by 5 until it reaches the right-edge limit, and clampX then pulls back
            // any overshoot. E.g. width 1080 with a 135 px icon gives a limit of 945 and the loop
            // stops at 945; a limit of 944 would also end the loop at 945, and clamping brings it
            // back to 944.
            while (layoutParams.x < TaskManager.getInstance().getScreen().screenWidth - ScreenUtils.dipToPx(context, iconSizeDp)) {
                layoutParams.x += 5;
            }
            // The default y is half the screen height plus 45 dp, clamped so the icon stays on
            // screen.
            layoutParams.y = TaskManager.getInstance().getScreen().screenHeight / 2 + ScreenUtils.dipToPx(context, 45);
            layoutParams.x = clampX(layoutParams.x);
            layoutParams.y = clampY(layoutParams.y);
            savedX = clampX(layoutParams.x);
            savedY = clampY(layoutParams.y);
        } else {
            savedX = clampX(savedX);
            savedY = clampY(savedY);
            layoutParams.x = savedX;
            layoutParams.y = savedY;
        }
    }

    /**
     * Each call makes a new listener object; expand removes it, and showStarting and resetLayout
     * attach a fresh one. Returning true consumes every event, so the normal button never gets
     * click callbacks.
     */
    private View.OnTouchListener getTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // The reset message and the cancel of a running snap make a drag start from a
                    // still, fully visible button.
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        handler.sendEmptyMessage(10087);
                        if (snapTask != null && snapTask.getStatus() == AsyncTask.Status.RUNNING) {
                            snapTask.cancel(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is a release whose last move stayed within 20 px of the down point
                        // on both axes. E.g. down at (500, 800) with the last move at (515, 790)
                        // is a tap, while (525, 800) is a drag.
                        if (downRawX <= lastRawX + 20 &&
                                downRawX >= lastRawX - 20 &&
                                downRawY <= lastRawY + 20 &&
                                downRawY >= lastRawY - 20) {
                            if (view.getId() == R.id.float_button_normal) {
                                StatsReporter.getInstance().report(1800);
                                if (!expanded) {
                                    expand();
                                } else {
                                    showStarting();
                                }
                            }
                        } else {
                            // A drag ends with a snap to the nearest edge, which also saves the
                            // new position.
                            scheduleSnap();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        dragTo();
                        break;
                    // On cancel, the raw finger point becomes savedX/savedY instead of the window
                    // corner, and no snap is scheduled.
                    case MotionEvent.ACTION_CANCEL:
                        savedX = (int) event.getRawX();
                        savedY = (int) event.getRawY();
                        break;
                }
                return true;
            }
        };
    }

    // 不允许拖动出左右下
    private void dragTo() {
        // layoutParams takes the new position before the bounds check, so a rejected step still
        // leaves it there for the next snap to clamp. Only accepted steps reach savedX/savedY and
        // the window.
        layoutParams.x = (int) (lastRawX - touchOffsetX);
        layoutParams.y = (int) (lastRawY - touchOffsetY);
        try {
            // These bounds use the normal button's measured size, while the clamps elsewhere use
            // iconSizeDp.
            if (layoutParams.x > TaskManager.getInstance().getScreen().screenWidth - normalButton.getWidth() ||
                    layoutParams.x < 0) {
                return;
            }
            if (layoutParams.y > TaskManager.getInstance().getScreen().screenHeight - normalButton.getHeight() ||
                    layoutParams.y < 0) {
                return;
            }
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            TaskManager.getInstance().getScreen().updateView(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void setPresenter(FloatViewContract.FloatViewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * Moves each button sideways by its index times one button plus one gap, so the first button
     * stays put and the rest form a row. E.g. offsets are 0, 49 dp and 98 dp, negated when left is
     * true. A GONE button still takes a slot, because count goes up for every entry in itemViews.
     */
    private Animator buildSlideAnimator(boolean left) {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0,
                    (left?-1:1) * ScreenUtils.dipToPx(getContext(), count * iconSizeDp + count * gapDp)));
            count++;
        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(200);
        return animatorSet;
    }

    /**
     * Animates each button from its current translation back to 0 over 200 ms, so it also works
     * from a fan-out that did not finish.
     */
    private Animator buildRestoreAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < itemViews.size(); i++) {
            final View view = itemViews.get(i);
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), 0));
        }
        animatorSet.playTogether(animators);
        animatorSet.setDuration(200);
        return animatorSet;
    }

    /**
     * Width of the expanded row, counting only visible buttons: minus one gap, plus one button and
     * one gap per visible button. E.g. 3*45+2*4 = 143 dp with all three shown, or 94 dp after
     * showRunning hides one.
     */
    private int getNowWidth() {
        int width = ScreenUtils.dipToPx(getContext(), 0-gapDp);
        for(int i=0;i<itemViews.size();i++) {
            if(itemViews.get(i).getVisibility() == View.VISIBLE) {
                width += ScreenUtils.dipToPx(getContext(), iconSizeDp + gapDp);
            }
        }
        return width;
    }

    /**
     * Opens the row of buttons. The window grows to full screen so the row can reach beyond the
     * collapsed window, and margins move each button to where the collapsed window sat.
     */
    public void expand() {
        // Cancels any auto-hide so the buttons start unshifted and fully opaque.
        handler.sendEmptyMessage(10087);
        expanded = true;
        normalButton.setOnTouchListener(null);

        // initLayoutParams reloads the stored position into savedX/savedY before they are used as
        // margins below; the window size is then overridden to cover the screen.
        initLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A click on the base outside the buttons reaches onClick's default branch and collapses
        // the row.
        floatViewBase.setOnClickListener(this);
        // Kept invisible until the posted relayout has run, so the full-screen window is not shown
        // with old margins.
        floatViewBase.setVisibility(View.INVISIBLE);

        // This local hides the window's layoutParams field; it sizes contentView inside the
        // window.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        for (View view : itemViews) {
            FrameLayout.LayoutParams slideParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // topMargin is replaced, but leftMargin is added to. showStarting later subtracts the
            // same savedX, so savedX has to stay the same in between or the buttons end up offset.
            slideParams.topMargin = savedY;
            slideParams.leftMargin += savedX;
        }
        final Animator slideAnimator;
        // Fans out to the left when the row would pass the right edge; e.g. savedX 945 plus a 429
        // px row is more than 1080, so the row goes left.
        if(getNowWidth()+savedX > TaskManager.getInstance().getScreen().screenWidth) {
            slideAnimator = buildSlideAnimator(true);
        } else {
            slideAnimator = buildSlideAnimator(false);
        }
        TaskManager.getInstance().getScreen().updateView(this);
        // Posting waits until the updated window has been laid out before it shows the base and
        // starts the fan-out.
        TaskManager.getInstance().getScreen().post(new Runnable() {
            @Override
            public void run() {
                floatViewBase.setVisibility(View.VISIBLE);
                slideAnimator.start();
            }
        });
    }

    /**
     * Collapses the row with an animation. The window parameters are reset right away, but the
     * contentView size and margin cleanup wait until the restore animation stops.
     */
    @Override
    public void showStarting() {
        expanded = false;
        normalButton.setOnTouchListener(getTouchListener());
        floatViewBase.setOnClickListener(null);
        initLayoutParams();

        Animator restoreAnimator = buildRestoreAnimator();
        restoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden during the relayout and shown again in the posted runnable, as in expand.
                floatViewBase.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.width = ScreenUtils.dipToPx(getContext(), iconSizeDp);
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                for (View view : itemViews) {
                    FrameLayout.LayoutParams slideParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    slideParams.topMargin = 0;
                    // Undoes the += savedX from expand; resetLayout sets the margin to 0 instead.
                    slideParams.leftMargin -= savedX;
                }
                TaskManager.getInstance().getScreen().updateView(SmallPointView.this);
                TaskManager.getInstance().getScreen().post(new Runnable() {
                    @Override
                    public void run() {
                        floatViewBase.setVisibility(View.VISIBLE);
                        // Auto-hide is armed only once the collapsed layout is visible again.
                        armAutoHide();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The same cleanup as on end, so a cancelled collapse still returns to the
                // collapsed layout.
                floatViewBase.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.width = ScreenUtils.dipToPx(getContext(), iconSizeDp);
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                for (View view : itemViews) {
                    FrameLayout.LayoutParams slideParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    slideParams.topMargin = 0;
                    slideParams.leftMargin -= savedX;
                }
                TaskManager.getInstance().getScreen().updateView(SmallPointView.this);
                TaskManager.getInstance().getScreen().post(new Runnable() {
                    @Override
                    public void run() {
                        floatViewBase.setVisibility(View.VISIBLE);
                        armAutoHide();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        restoreAnimator.start();
    }

    /**
     * Collapses at once, without animation and without pushing the window update itself. onShow
     * calls it and then sends the reset message and a snap, whose onPreExecute applies the new
     * parameters. It does nothing when the row is not expanded.
     */
    protected void resetLayout() {
        if (expanded) {
            expanded = false;
            normalButton.setOnTouchListener(getTouchListener());
            floatViewBase.setOnClickListener(null);
            initLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.width = ScreenUtils.dipToPx(getContext(), iconSizeDp);
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            for (View view : itemViews) {
                FrameLayout.LayoutParams slideParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                slideParams.topMargin = 0;
                // Margins and translations are set to zero outright, whatever expand added.
                slideParams.leftMargin = 0;
            }
            for (int i = 0; i < itemViews.size(); i++) {
                View view = itemViews.get(i);
                view.setTranslationX(0);
            }
        }
    }

    /**
     * Making the hide button GONE also makes getNowWidth smaller on the next expand.
     */
    @Override
    public void showRunning() {
        normalButton.setBackgroundResource(R.drawable.icon_float_logo_running);
        controlButton.setBackgroundResource(R.drawable.icon_float_stop);
        hideButton.setVisibility(View.GONE);
    }

    /**
     * Puts back the idle icons and shows the hide button again.
     */
    @Override
    public void showIdleState() {
        normalButton.setBackgroundResource(R.drawable.icon_float_logo_normal);
        controlButton.setBackgroundResource(R.drawable.icon_float_start);
        hideButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only makes the view visible when it is not visible already; the icons stay as they are.
     */
    @Override
    public void hideRunningState() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFloatView() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void showFloatView() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from a reset, fully visible button and docks it right away.
     */
    @Override
    public void onViewCreate() {
        Logger.log("SmallPointView", "onViewCreate");
        handler.sendEmptyMessage(10087);
        scheduleSnap();
    }

    /**
     * Cancels the slide and clears every pending handler message, including a delayed auto-hide,
     * so no hide or posted snap runs afterwards. It then unregisters the presenter from the
     * default EventBus.
     */
    @Override
    public void onViewDestroy() {
        // 清理工作
        if (snapTask != null && snapTask.getStatus() == AsyncTask.Status.RUNNING) {
            snapTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(presenter);
    }

    /**
     * When the screen is enabled and the last snap had finished, puts the window back on its dock
     * edge and scales the other coordinate by the height-to-width ratio. It then collapses any
     * open row, resets the hide animation and snaps again.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (handler != null) {
            if (TaskManager.getInstance().getScreen().enabled) {
                if (autoHideArmed) {
                    int tmpX = savedX;
                    int tmpY = savedY;
                    switch (dockEdge) {
                        case left:
                            // Integer math multiplies first; e.g. savedY 600 with height 1080 and
                            // width 1920 gives 600*1080/1920 = 337.
                            tmpY = savedY * TaskManager.getInstance().getScreen().screenHeight / TaskManager.getInstance().getScreen().screenWidth;
                            tmpX = 0;
                            break;
                        case top:
                            tmpX = savedX * TaskManager.getInstance().getScreen().screenWidth / TaskManager.getInstance().getScreen().screenHeight;
                            tmpY = 0;
                            break;
                        case right:
                            // Right and bottom place the window one icon size from the far edge,
                            // the same limits clampX and clampY use.
                            tmpX = TaskManager.getInstance().getScreen().screenWidth - ScreenUtils.dipToPx(context, iconSizeDp);
                            tmpY = savedY * TaskManager.getInstance().getScreen().screenHeight / TaskManager.getInstance().getScreen().screenWidth;
                            break;
                        case bottom:
                            tmpX = savedX * TaskManager.getInstance().getScreen().screenWidth / TaskManager.getInstance().getScreen().screenHeight;
                            tmpY = TaskManager.getInstance().getScreen().screenHeight - ScreenUtils.dipToPx(context, iconSizeDp);
                            break;
                    }
                    try {
                        layoutParams.x = clampX(tmpX);
                        layoutParams.y = clampY(tmpY);
                        TaskManager.getInstance().getScreen().updateView(this);
                        // 记录改变的位置
                        savedX = clampX(layoutParams.x);
                        savedY = clampY(layoutParams.y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                resetLayout();
            }
            handler.sendEmptyMessage(10087);
            scheduleSnap();
        }
    }

    /**
     * Posts to the handler so the task is always started from the handler's thread. A running snap
     * is cancelled and a new SnapTask is created each time, because an AsyncTask instance can run
     * only once.
     */
    private void scheduleSnap() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (snapTask == null) {
                        snapTask = new SnapTask();
                    }
                    if (snapTask.getStatus() == AsyncTask.Status.RUNNING) {
                        snapTask.cancel(true);
                    }
                    snapTask = new SnapTask();
                    snapTask.execute();
                }
            });
        }
    }

    /**
     * 按钮逻辑部分*开始*
     */
    @Override
    public void onClick(View view) {
        // Any id other than hide and control, such as contentView or floatViewBase, collapses the
        // row.
        switch (view.getId()) {
            case R.id.float_button_hide:
                StatsReporter.getInstance().report(1804);
                presenter.showHideDialog();
                break;
            case R.id.float_button_control:
                presenter.toggleScript();
                break;
            default:
                showStarting();
                break;
        }
    }

    /**
     * *结束*
     */

    private void armAutoHide() {
        // Schedules the half-slide and fade for 5 s later; a 10087 message sent before then
        // removes it.
        autoHideArmed = true;
        handler.sendEmptyMessageDelayed(10086, 5000);
    }

    /**
     * Keeps x between 0 and the screen width minus one icon. E.g. with width 1080 and a 135 px
     * icon, -20 becomes 0, 1000 becomes 945, and 300 stays 300.
     */
    private int clampX(int value) {
        if (value <= 0) {
            return 0;
        }
        if (value >= TaskManager.getInstance().getScreen().screenWidth - ScreenUtils.dipToPx(context, iconSizeDp)) {
            return TaskManager.getInstance().getScreen().screenWidth - ScreenUtils.dipToPx(context, iconSizeDp);
        }
        return value;
    }

    /**
     * Same rule as clampX, on the height: y stays between 0 and the screen height minus one icon.
     */
    private int clampY(int value) {
        if (value <= 0) {
            return 0;
        }
        if (value >= TaskManager.getInstance().getScreen().screenHeight - ScreenUtils.dipToPx(context, iconSizeDp)) {
            return TaskManager.getInstance().getScreen().screenHeight - ScreenUtils.dipToPx(context, iconSizeDp);
        }
        return value;
    }

    /**
     * Chooses dockEdge from the window position and slides the window there 5 px per step on a
     * background thread. Each step is published to the UI thread, which clamps and applies it.
     * onPostExecute then saves the docked position and reads it back through initLayoutParams.
     */
    private class SnapTask extends AsyncTask<Void, Void, Void> {
        /**
         * startTime and waitElapsed pace the slide steps with a busy-wait.
         */
        private long startTime = 0;
        private long waitElapsed = 0;

        /**
         * Runs on the UI thread before the slide and clamps any out-of-range position left by
         * dragTo, before the edge is chosen from it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                layoutParams.x = clampX(layoutParams.x);
                layoutParams.y = clampY(layoutParams.y);
                TaskManager.getInstance().getScreen().updateView(SmallPointView.this);
                // 记录改变的位置
                savedX = clampX(layoutParams.x);
                savedY = clampY(layoutParams.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clamping here absorbs the overshoot of the last step; e.g. x 12 goes to 7, 2, -3, and
         * the window lands at 0. Clearing autoHideArmed marks the window as moving for onShow.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            autoHideArmed = false;
            try {
                layoutParams.x = clampX(layoutParams.x);
                layoutParams.y = clampY(layoutParams.y);
                TaskManager.getInstance().getScreen().updateView(SmallPointView.this);
                // 记录改变的位置
                savedX = clampX(layoutParams.x);
                savedY = clampY(layoutParams.y);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(values);
        }

        /**
         * A cancelled task never reaches this method, so a slide that was stopped saves nothing.
         * The position is written before initLayoutParams because that method reads it back from
         * preferences and applies it.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // 保存位置
            switch (dockEdge) {
                case left:
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_X", 0);
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_Y", clampY(savedY));
                    break;
                case top:
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_X", clampX(savedX));
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_Y", 0);
                    break;
                case right:
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_X", TaskManager.getInstance().getScreen().screenWidth - ScreenUtils.dipToPx(context, iconSizeDp));
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_Y", clampY(savedY));
                    break;
                case bottom:
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_X", clampX(savedX));
                    PreferenceHelper.putInt("SMALL_POINT_VIEW_Y", TaskManager.getInstance().getScreen().screenHeight - ScreenUtils.dipToPx(context, iconSizeDp));
                    break;
            }
            try {
                initLayoutParams();
                TaskManager.getInstance().getScreen().updateView(SmallPointView.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // While expanded, the row stays fully visible.
            if (!expanded) {
                armAutoHide();
            }
        }

        /**
         * Edge choice: in the bottom band it compares the gaps to the left and right edges with
         * the gap to the bottom; in the top band it compares them with y; anywhere else the
         * window's centre picks the nearer side. E.g. width 1080, height 1920, icon 135 px: y 1700
         * is in the bottom band and x 50 is below the 85 px bottom gap, so left; at mid-height, x
         * 500 has its centre at 567, past 540, so right.
         */
        @Override
        protected Void doInBackground(Void... params) {
            startTime = System.currentTimeMillis();
            if (layoutParams.y >= TaskManager.getInstance().getScreen().screenHeight - edgeThresholdPx - ScreenUtils.dipToPx(context, iconSizeDp)) {
                if (layoutParams.x < TaskManager.getInstance().getScreen().screenHeight - layoutParams.y - ScreenUtils.dipToPx(context, iconSizeDp)) {
                    dockEdge = DockEdge.left;
                } else if (TaskManager.getInstance().getScreen().screenWidth - layoutParams.x - ScreenUtils.dipToPx(context, iconSizeDp) <
                        TaskManager.getInstance().getScreen().screenHeight - layoutParams.y - ScreenUtils.dipToPx(context, iconSizeDp)) {
                    dockEdge = DockEdge.right;
                } else {
                    dockEdge = DockEdge.bottom;
                }
            } else if (layoutParams.y <= edgeThresholdPx) {
                if (layoutParams.x < layoutParams.y) {
                    dockEdge = DockEdge.left;
                } else if (TaskManager.getInstance().getScreen().screenWidth - layoutParams.x - ScreenUtils.dipToPx(context, iconSizeDp) < layoutParams.y) {
                    dockEdge = DockEdge.right;
                } else {
                    dockEdge = DockEdge.top;
                }
            } else {
                if (layoutParams.x + ScreenUtils.dipToPx(context, iconSizeDp) / 2 > TaskManager.getInstance().getScreen().screenWidth / 2) {
                    dockEdge = DockEdge.right;
                } else {
                    dockEdge = DockEdge.left;
                }
            }
            switch (dockEdge) {
                case left:
                    // Each pass moves 5 px, publishes the step, then spins until more than 2 ms
                    // have passed, so each step takes at least 3 ms; e.g. a 540 px trip is 108
                    // steps, about a third of a second. The isCancelled check lets scheduleSnap or
                    // a new touch stop the slide partway.
                    while (!isCancelled() && layoutParams.x > 0) {
                        layoutParams.x -= 5;
                        publishProgress();
                        while (true) {
                            waitElapsed = System.currentTimeMillis() - startTime;
                            if (waitElapsed > 2) {
                                break;
                            }
                        }
                        startTime = System.currentTimeMillis();
                    }
                    break;
                case top:
                    while (!isCancelled() && layoutParams.y > 0) {
                        layoutParams.y -= 5;
                        publishProgress();
                        while (true) {
                            waitElapsed = System.currentTimeMillis() - startTime;
                            if (waitElapsed > 2) {
                                break;
                            }
                        }
                        startTime = System.currentTimeMillis();
                    }
                    break;
                case right:
                    // Right and bottom stop at the screen size minus one icon, the same limit
                    // clampX and clampY use.
                    while (!isCancelled() && layoutParams.x < TaskManager.getInstance().getScreen().screenWidth - ScreenUtils.dipToPx(context, iconSizeDp)) {
                        layoutParams.x += 5;
                        publishProgress();
                        while (true) {
                            waitElapsed = System.currentTimeMillis() - startTime;
                            if (waitElapsed > 2) {
                                break;
                            }
                        }
                        startTime = System.currentTimeMillis();
                    }
                    break;
                case bottom:
                    while (!isCancelled() && layoutParams.y < TaskManager.getInstance().getScreen().screenHeight - ScreenUtils.dipToPx(context, iconSizeDp)) {
                        layoutParams.y += 5;
                        publishProgress();
                        while (true) {
                            waitElapsed = System.currentTimeMillis() - startTime;
                            if (waitElapsed > 2) {
                                break;
                            }
                        }
                        startTime = System.currentTimeMillis();
                    }
                    break;
            }
            return null;
        }
    }

}
